package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import ar.com.beltafen.go.data.db.entity.Cliente
import kotlinx.coroutines.flow.Flow

@Dao
interface ClienteDao {

    @Insert
    suspend fun insertar(cliente: Cliente): Long

    @Update
    suspend fun actualizar(cliente: Cliente)

    @Query("SELECT * FROM clientes WHERE id = :id")
    suspend fun porId(id: Long): Cliente?

    @Query("SELECT * FROM clientes WHERE id = :id")
    fun observarPorId(id: Long): Flow<Cliente?>

    @Query("SELECT * FROM clientes WHERE codigo = :codigo LIMIT 1")
    suspend fun porCodigo(codigo: String): Cliente?

    /** Búsqueda por texto (LIKE sobre la columna `busqueda`). */
    @Query(
        "SELECT * FROM clientes WHERE (:soloActivos = 0 OR activo = 1) AND " +
            "(:clave = '' OR busqueda LIKE '%' || :clave || '%') " +
            "ORDER BY nombre LIMIT :limite OFFSET :desde",
    )
    /**
     * An empty clave lists everyone. Any nonzero soloActivos keeps only active clients.
     */
    suspend fun buscar(clave: String, soloActivos: Int, limite: Int, desde: Int): List<Cliente>

    /** Fija el saldo y la fecha de actualización. */
    @Query("UPDATE clientes SET saldo_cent = :saldo, actualizado_en = :cuando WHERE id = :id")
    suspend fun fijarSaldo(id: Long, saldo: Long, cuando: Long)

    /** Deuda total: suma de los saldos positivos. */
    @Query("SELECT COALESCE(SUM(saldo_cent), 0) FROM clientes WHERE saldo_cent > 0")
    fun observarDeudaTotal(): Flow<Long>

    @Query("SELECT COUNT(*) FROM clientes WHERE saldo_cent > 0")
    fun observarDeudores(): Flow<Int>

    @Query("SELECT COUNT(*) FROM clientes WHERE activo = 1")
    fun observarTotalActivos(): Flow<Int>

    @Query(
        "SELECT MAX(CAST(codigo AS INTEGER)) FROM clientes " +
            "WHERE codigo <> '' AND codigo NOT GLOB '*[^0-9]*'",
    )
    /**
     * ClienteDao_Impl counts every code made only of digits, whatever its length, the consumidor
     * final's "1" and inactive clients included, so the next code proposed is never taken.
     * Returns null when nothing qualifies.
     */
    suspend fun maximoCodigoNumerico(): Long?

    /** Todos los clientes con saldo distinto de cero. */
    @Query("SELECT * FROM clientes WHERE saldo_cent != 0")
    suspend fun conSaldo(): List<Cliente>

    /**
     * LIMIT 1 returns a single row even if several are flagged.
     */
    @Query("SELECT * FROM clientes WHERE consumidor_final = 1 LIMIT 1")
    suspend fun consumidorFinal(): Cliente?

    /** Registrados activos, sin contar el consumidor final genérico. */
    @Query("SELECT COUNT(*) FROM clientes WHERE consumidor_final = 0 AND activo = 1")
    suspend fun cantidadRegistrados(): Int
}
