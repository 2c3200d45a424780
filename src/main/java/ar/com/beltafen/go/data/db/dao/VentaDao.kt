/*
 * Reads and writes sales with Room: insertar returns the new sale's row id, which item and payment
 * rows carry as ventaId so items and pagos can find them. Listing and voiding act on ventas, and
 * every total counts only sales whose estado is EMITIDA.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import ar.com.beltafen.go.data.db.ResumenDia
import ar.com.beltafen.go.data.db.VentaListado
import ar.com.beltafen.go.data.db.entity.Venta
import ar.com.beltafen.go.data.db.entity.VentaItem
import ar.com.beltafen.go.data.db.entity.VentaPago
import kotlinx.coroutines.flow.Flow

@Dao
interface VentaDao {

    @Insert
    suspend fun insertar(venta: Venta): Long

    @Insert
    suspend fun insertarItems(items: List<VentaItem>)

    @Insert
    suspend fun insertarPagos(pagos: List<VentaPago>)

    /**
     * LEFT JOIN keeps sales without an ARCA receipt, with a null estadoArca; the inner JOIN drops
     * sales whose client row is missing, and a null clienteId turns the client filter off.
     */
    @Query(
        "SELECT v.id, v.numero, v.fecha, c.nombre AS clienteNombre, v.tipoComprobante, v.totalCent, " +
            "v.estado, r.estado AS estadoArca " +
            "FROM ventas v " +
            "LEFT JOIN comprobantes_arca r ON r.ventaId = v.id " +
            "JOIN clientes c ON c.id = v.clienteId " +
            "WHERE v.dia >= :desde AND v.dia <= :hasta " +
            "AND (:clienteId IS NULL OR v.clienteId = :clienteId) " +
            "ORDER BY v.fecha DESC " +
            "LIMIT :limite OFFSET :salto"
    )
    /**
     * Newest first; limite 20 with salto 40 returns rows 41 to 60.
     */
    suspend fun listar(
        desde: String,
        hasta: String,
        clienteId: Long?,
        limite: Int,
        salto: Int
    ): List<VentaListado>

    @Query("SELECT * FROM ventas WHERE id = :id")
    suspend fun porId(id: Long): Venta?

    @Query("SELECT * FROM venta_items WHERE ventaId = :ventaId ORDER BY id")
    suspend fun items(ventaId: Long): List<VentaItem>

    @Query("SELECT * FROM venta_pagos WHERE ventaId = :ventaId ORDER BY id")
    suspend fun pagos(ventaId: Long): List<VentaPago>

    /**
     * There is no state check; items and payments stay, and the sale leaves the EMITIDA totals.
     */
    @Query("UPDATE ventas SET estado = 'ANULADA', anuladaEn = :cuando WHERE id = :id")
    suspend fun marcarAnulada(id: Long, cuando: Long)

    /**
     * COALESCE turns the sums into 0 on a day without sales, so a row with cantidad 0 always comes
     * back.
     */
    @Query(
        "SELECT COUNT(*) AS cantidad, COALESCE(SUM(totalCent), 0) AS totalCent, " +
            "COALESCE(SUM(ivaCent), 0) AS ivaCent FROM ventas " +
            "WHERE estado = 'EMITIDA' AND dia = :dia"
    )
    fun observarResumenDia(dia: String): Flow<ResumenDia>

    @Query(
        "SELECT COUNT(*) AS cantidad, COALESCE(SUM(totalCent), 0) AS totalCent, " +
            "COALESCE(SUM(ivaCent), 0) AS ivaCent FROM ventas " +
            "WHERE estado = 'EMITIDA' AND dia BETWEEN :desde AND :hasta"
    )
    fun observarResumen(desde: String, hasta: String): Flow<ResumenDia>

    @Query(
        "SELECT COUNT(*) AS cantidad, COALESCE(SUM(totalCent), 0) AS totalCent, " +
            "COALESCE(SUM(ivaCent), 0) AS ivaCent FROM ventas " +
            "WHERE estado = 'EMITIDA' AND dia BETWEEN :desde AND :hasta"
    )
    suspend fun resumen(desde: String, hasta: String): ResumenDia

    /**
     * Returns a count; 0 means the number is unused.
     */
    @Query("SELECT COUNT(*) FROM ventas WHERE numero = :numero")
    suspend fun existeNumero(numero: String): Int

    /**
     * Counts every sale of the day, voided ones included.
     */
    @Query("SELECT COUNT(*) FROM ventas WHERE dia = :dia")
    suspend fun cantidadDelDia(dia: String): Int
}
