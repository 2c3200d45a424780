/*
 * Declares read-only, paged queries that the exporter walks page by page with limite and salto.
 * These are plain, non-suspending functions, so each call blocks the caller until its page is
 * read. `existencias` is built by joining the shared SELECT_EXISTENCIAS, FILTRO_EXISTENCIAS and
 * ORDEN_EXISTENCIAS fragments and adding paging. Dates are compared as text with inclusive
 * BETWEEN, so the bounds must use the same format as the stored values.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.ArticuloExportable
import ar.com.beltafen.go.data.db.CajaExportable
import ar.com.beltafen.go.data.db.ClienteExportable
import ar.com.beltafen.go.data.db.CuentaExportable
import ar.com.beltafen.go.data.db.RenglonVentaExportable
import ar.com.beltafen.go.data.db.StockExportable
import ar.com.beltafen.go.data.db.VentaExportable

/**
 * Consultas de SOLO LECTURA para las exportaciones.
 *
 * Todas paginan con `LIMIT :limite OFFSET :salto`: el exportador recorre el
 * corte completo sin armar una lista gigante en memoria. El rango de fechas
 * es cerrado por ambos lados (`BETWEEN`).
 */
@Dao
interface ExportacionDao {

    // --- Artículos ---
    @Transaction
    @Query("""
        SELECT a.*, r.nombre AS rubro_nombre, m.nombre AS marca_nombre, t.nombre AS tipo_nombre
        FROM articulos a
        LEFT JOIN rubros r ON r.id = a.rubro_id
        LEFT JOIN marcas m ON m.id = a.marca_id
        LEFT JOIN tipos t ON t.id = a.tipo_id
        WHERE a.activo = 1
        ORDER BY a.descripcion_busqueda, a.id
        LIMIT :limite OFFSET :salto
    """)
    /**
     * Only active articles are included. Ending the sort on id gives page boundaries a fixed
     * order, and the rubro, marca and tipo names are null when the link is empty.
     */
    fun articulos(limite: Int, salto: Int): List<ArticuloExportable>

    // --- Existencias (vista "Consultar Existencias") ---
    @Transaction
    @Query(SELECT_EXISTENCIAS + FILTRO_EXISTENCIAS + ORDEN_EXISTENCIAS + "    LIMIT :limite OFFSET :salto")
    fun existencias(
        texto: String, clave: String, rubroId: Long?, marcaId: Long?,
        estado: Int, orden: Int, limite: Int, salto: Int,
    ): List<ArticuloConRubro>

    // --- Clientes activos ---
    @Query("SELECT * FROM clientes WHERE activo = 1 ORDER BY nombre LIMIT :limite OFFSET :salto")
    fun clientes(limite: Int, salto: Int): List<ClienteExportable>

    // --- Ventas ---
    @Transaction
    @Query("""
        SELECT * FROM ventas
        WHERE fecha BETWEEN :desde AND :hasta
        ORDER BY fecha, id
        LIMIT :limite OFFSET :salto
    """)
    /**
     * Sorted oldest first, with id breaking ties between sales on the same fecha.
     */
    fun ventas(desde: String, hasta: String, limite: Int, salto: Int): List<VentaExportable>

    // --- Renglones de TODAS las ventas del rango (con el rubro del artículo) ---
    @Query("""
        SELECT vr.venta_id, vr.numero_renglon, vr.descripcion, vr.cantidad,
               vr.precio_cent, vr.descuento_cent, vr.subtotal_cent,
               vr.costo_cent, vr.rentabilidad_cent, vr.impuestos,
               ven.fecha AS venta_fecha, r.nombre AS rubro
        FROM venta_renglones vr
        JOIN ventas ven ON ven.id = vr.venta_id
        LEFT JOIN articulos a ON a.id = vr.articulo_id
        LEFT JOIN rubros r ON r.id = a.rubro_id
        WHERE ven.fecha BETWEEN :desde AND :hasta
        ORDER BY ven.fecha, vr.venta_id, vr.numero_renglon
        LIMIT :limite OFFSET :salto
    """)
    /**
     * The inner JOIN keeps only lines whose sale exists. The LEFT JOINs keep lines with no
     * matching article, with rubro set to null. Sorting by fecha, sale and line number keeps each
     * sale's lines together, though a page boundary may split one sale.
     */
    fun renglonesDeVenta(desde: String, hasta: String, limite: Int, salto: Int): List<RenglonVentaExportable>

    // --- Movimientos de stock ---
    @Transaction
    @Query("""
        SELECT * FROM stock_movimientos
        WHERE fecha BETWEEN :desde AND :hasta
        ORDER BY fecha DESC, id DESC
        LIMIT :limite OFFSET :salto
    """)
    /**
     * Sorted newest first, with id DESC as the tie-break.
     */
    fun movimientosStock(desde: String, hasta: String, limite: Int, salto: Int): List<StockExportable>

    // --- Movimientos de caja (solo los no anulados) ---
    @Query("""
        SELECT cm.fecha_hora, cm.tipo, cm.monto_cent, cm.descripcion, ru.nombre AS rubro,
               cm.origen_tipo, cm.origen_id
        FROM caja_movimientos cm
        LEFT JOIN rubros ru ON ru.id = cm.rubro_id
        WHERE cm.anulado = 0
          AND cm.fecha_hora BETWEEN :desde AND :hasta
        ORDER BY cm.fecha_hora DESC, cm.id DESC
        LIMIT :limite OFFSET :salto
    """)
    /**
     * Annulled cash movements are left out, and rubro is null when the movement has none.
     */
    fun movimientosCaja(desde: String, hasta: String, limite: Int, salto: Int): List<CajaExportable>

    // --- Movimientos de cuenta corriente ---
    @Transaction
    @Query("""
        SELECT * FROM cc_movimientos
        WHERE fecha_hora BETWEEN :desde AND :hasta
        ORDER BY fecha_hora DESC, id DESC
        LIMIT :limite OFFSET :salto
    """)
    /**
     * Unlike `movimientosCaja`, this does not filter on anulado. Sorted newest first, with id DESC
     * as the tie-break.
     */
    fun movimientosCuenta(desde: String, hasta: String, limite: Int, salto: Int): List<CuentaExportable>
}
