/*
 * Room DAO for cash sessions in cajas and their movements in caja_movimientos. A session counts as
 * open while cerrada_en is null, and the open one reported is the most recently opened. The
 * expected cash is fondo_cent plus the signed sum of efectivo movements of every tipo. Sales
 * reports group only tipo 'venta' rows by medio, either for one session or over a local date
 * range.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import ar.com.beltafen.go.data.db.TotalPorMedio
import ar.com.beltafen.go.data.db.entity.Caja
import ar.com.beltafen.go.data.db.entity.CajaMovimiento
import kotlinx.coroutines.flow.Flow

@Dao
interface CajaDao {

    @Insert
    suspend fun insertar(caja: Caja): Long

    /**
     * abierta stops returning a session only once an update stores a non-null cerrada_en.
     */
    @Update
    suspend fun actualizar(caja: Caja)

    @Query("SELECT * FROM cajas WHERE id = :id")
    suspend fun porId(id: Long): Caja?

    @Query("SELECT * FROM cajas WHERE cerrada_en IS NULL ORDER BY abierta_en DESC LIMIT 1")
    suspend fun abierta(): Caja?

    @Query("SELECT * FROM cajas WHERE cerrada_en IS NULL ORDER BY abierta_en DESC LIMIT 1")
    fun observarAbierta(): Flow<Caja?>

    @Insert
    suspend fun insertarMovimiento(movimiento: CajaMovimiento): Long

    /**
     * Oldest first; observarMovimientos returns the same rows newest first.
     */
    @Query("SELECT * FROM caja_movimientos WHERE caja_id = :cajaId ORDER BY creado_en")
    suspend fun movimientos(cajaId: Long): List<CajaMovimiento>

    @Query("SELECT * FROM caja_movimientos WHERE caja_id = :cajaId ORDER BY creado_en DESC")
    fun observarMovimientos(cajaId: Long): Flow<List<CajaMovimiento>>

    /** Total de un tipo de movimiento de una sesión, en centavos. */
    @Query("SELECT COALESCE(SUM(monto_cent), 0) FROM caja_movimientos WHERE caja_id = :cajaId AND tipo = :tipo")
    suspend fun totalPorTipo(cajaId: Long, tipo: String): Long

    /** Monto esperado en efectivo de una sesión, en centavos. */
    @Query(
        "SELECT c.fondo_cent + " +
            "COALESCE((SELECT SUM(CASE m.medio WHEN 'efectivo' THEN m.monto_cent ELSE 0 END) " +
            "FROM caja_movimientos m WHERE m.caja_id = c.id), 0) " +
            "FROM cajas c WHERE c.id = :cajaId",
    )
    /**
     * Movements are summed as stored, so withdrawals must carry negative amounts to lower the
     * balance. Example: fondo 10000, an efectivo sale of 2500 and a card sale of 4000 give 12500.
     */
    suspend fun saldoEfectivo(cajaId: Long): Long

    /**
     * Same expression as saldoEfectivo, re-emitted whenever cajas or caja_movimientos change.
     */
    @Query("SELECT c.fondo_cent + COALESCE((SELECT SUM(CASE m.medio WHEN 'efectivo' THEN m.monto_cent ELSE 0 END) FROM caja_movimientos m WHERE m.caja_id = c.id), 0) FROM cajas c WHERE c.id = :cajaId")
    fun observarSaldoEfectivo(cajaId: Long): Flow<Long>

    /** Últimas sesiones, de la más reciente a la más antigua. */
    @Query("SELECT * FROM cajas ORDER BY abierta_en DESC LIMIT :limite")
    suspend fun ultimas(limite: Int): List<Caja>

    /** Totales de venta por medio entre dos fechas (`desde` y `hasta` inclusive). */
    @Query(
        "SELECT medio, SUM(monto_cent) AS monto_cent, COUNT(CASE WHEN tipo = 'venta' THEN 1 END) AS operaciones " +
            "FROM caja_movimientos WHERE tipo = 'venta' " +
            "AND date(creado_en / 1000, 'unixepoch', 'localtime') BETWEEN :desde AND :hasta " +
            "GROUP BY medio ORDER BY monto_cent DESC",
    )
    /**
     * creado_en is read as epoch milliseconds, turned into a local calendar date, then compared as
     * text, so desde and hasta must use the YYYY-MM-DD form.
     */
    suspend fun ventasPorMedio(desde: String, hasta: String): List<TotalPorMedio>

    /** Totales por medio de una sesión. */
    @Query(
        "SELECT medio, SUM(monto_cent) AS monto_cent, COUNT(CASE WHEN tipo = 'venta' THEN 1 END) AS operaciones " +
            "FROM caja_movimientos WHERE tipo = 'venta' AND caja_id = :cajaId GROUP BY medio ORDER BY monto_cent DESC",
    )
    /**
     * Only venta rows of that session, with the medio holding the largest total first.
     */
    suspend fun totalesPorMedio(cajaId: Long): List<TotalPorMedio>

    /** Inserción por remesas. */
    @Insert
    suspend fun insertarMovimientos(movimientos: List<CajaMovimiento>)
}
