package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscalIva
import kotlinx.coroutines.flow.Flow

/**
 * Acceso a los comprobantes fiscales electrónicos y sus alícuotas de IVA.
 *
 * Cada fila es un comprobante de una venta en un ambiente. Los reportes del libro IVA
 * salen de los comprobantes Aprobados del período y sus alícuotas.
 */
@Dao
interface FiscalDao {

    /** Archiva un comprobante; devuelve el id de la fila nueva. */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertar(comprobante: ComprobanteFiscal): Long

    /** Inserta las alícuotas de un comprobante ya persistido. */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertarAlicuotas(alicuotas: List<ComprobanteFiscalIva>)

    /** Último `numero` (número de comprobante) emitido para un tipo+punto de venta+
     * ambiente, o 0 si no hay ninguno. */
    @Query(
        "SELECT COALESCE(MAX(numero), 0) FROM facturas_fiscales " +
            "WHERE ambiente = :ambiente AND tipo_codigo = :tipoCodigo AND punto_venta = :puntoVenta",
    )
    /**
     * Rows of every resultado count toward the maximum, not only Aprobado ones. Rows numbered 1 to
     * 41 give 41; no rows for that combination give 0.
     */
    suspend fun ultimoNumero(ambiente: String, tipoCodigo: Int, puntoVenta: Int): Long

    /** El comprobante principal de una venta en un ambiente, o `null` si no tiene. */
    @Query(
        "SELECT * FROM facturas_fiscales WHERE venta_id = :ventaId AND ambiente = :ambiente " +
            "AND tipo_codigo NOT IN (3, 8, 13) ORDER BY datetime(fecha) ASC, id ASC LIMIT 1",
    )
    suspend fun facturaDeVenta(ventaId: Long, ambiente: String): ComprobanteFiscal?

    /** Todos los comprobantes de una venta (factura + sus notas de crédito), cualquier ambiente. */
    @Query("SELECT * FROM facturas_fiscales WHERE venta_id = :ventaId ORDER BY datetime(fecha) ASC")
    suspend fun deVenta(ventaId: Long): List<ComprobanteFiscal>

    /** Cantidad de comprobantes Aprobados en un ambiente en el día `dia`. */
    @Query(
        "SELECT COUNT(*) FROM facturas_fiscales WHERE ambiente = :ambiente " +
            "AND resultado = 'Aprobado' AND dia = :dia",
    )
    /**
     * Not suspend. Room re-runs the count and emits a new value whenever facturas_fiscales
     * changes.
     */
    fun observarEmitidosDelDia(ambiente: String, dia: String): Flow<Int>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM facturas_fiscales WHERE id = :id")
    suspend fun porId(id: Long): ComprobanteFiscal?

    /** Notas de crédito Aprobadas asociadas a este comprobante. */
    @Query(
        "SELECT * FROM facturas_fiscales WHERE comprobante_asociado_id = :comprobanteId " +
            "AND resultado = 'Aprobado' AND tipo_codigo IN (3, 8, 13)",
    )
    /**
     * Only tipo_codigo 3, 8 and 13 count here. acreditadoDe uses the same set and the same
     * resultado filter, so change both together.
     */
    suspend fun notasCreditoDe(comprobanteId: Long): List<ComprobanteFiscal>

    /** Suma de `importe_acreditado_cent` de las notas de crédito Aprobadas asociadas,
     * o 0 si no hay ninguna. */
    @Query(
        "SELECT COALESCE(SUM(importe_acreditado_cent), 0) FROM facturas_fiscales " +
            "WHERE comprobante_asociado_id = :comprobanteId " +
            "AND resultado = 'Aprobado' AND tipo_codigo IN (3, 8, 13)",
    )
    suspend fun acreditadoDe(comprobanteId: Long): Long

    /** De un conjunto de ventas (ids), las que ya tienen un comprobante Aprobado en el ambiente. */
    @Query(
        "SELECT DISTINCT venta_id FROM facturas_fiscales " +
            "WHERE ambiente = :ambiente AND resultado = 'Aprobado' AND venta_id IN (:ventaIds)",
    )
    /**
     * Each id becomes a separate bound parameter, so the list length counts against SQLite's
     * bound-variable limit. An empty list returns an empty result.
     */
    suspend fun ventasFacturadas(ambiente: String, ventaIds: List<Long>): List<Long>

    /**
     * Comprobantes Aprobados del período en un ambiente para el libro IVA, el más
     * nuevo primero.
     */
    @Query(
        "SELECT * FROM facturas_fiscales " +
            "WHERE ambiente = :ambiente AND resultado = 'Aprobado' AND dia BETWEEN :desde AND :hasta " +
            "ORDER BY datetime(fecha) DESC",
    )
    /**
     * Sorting through datetime(fecha) orders by parsed time rather than raw text. A fecha that
     * datetime cannot parse yields NULL, which sorts last in DESC.
     */
    suspend fun libroIva(ambiente: String, desde: String, hasta: String): List<ComprobanteFiscal>

    /** Listado paginado del período, más nuevo primero. */
    @Query(
        "SELECT * FROM facturas_fiscales WHERE ambiente = :ambiente " +
            "AND dia BETWEEN :desde AND :hasta " +
            "ORDER BY datetime(fecha) DESC LIMIT :limite OFFSET :salto",
    )
    /**
     * Unlike libroIva, this lists every resultado.
     */
    suspend fun listar(
        ambiente: String, desde: String, hasta: String,
        limite: Int, salto: Int,
    ): List<ComprobanteFiscal>

    /** Alícuotas de un comprobante, por código AFIP. */
    @Query("SELECT * FROM facturas_fiscales_iva WHERE comprobante_id = :comprobanteId ORDER BY codigo")
    suspend fun alicuotas(comprobanteId: Long): List<ComprobanteFiscalIva>

    /** Alícuotas de todos los comprobantes Aprobados del período en un ambiente. */
    @Query(
        "SELECT fi.* FROM facturas_fiscales_iva fi " +
            "JOIN facturas_fiscales f ON f.id = fi.comprobante_id " +
            "WHERE f.ambiente = :ambiente AND f.resultado = 'Aprobado' AND f.dia BETWEEN :desde AND :hasta",
    )
    /**
     * The ambiente, Aprobado and dia filters match libroIva, so these alícuotas belong exactly to
     * the comprobantes it returns.
     */
    suspend fun alicuotasDelPeriodo(
        ambiente: String, desde: String, hasta: String,
    ): List<ComprobanteFiscalIva>
}
