package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import ar.com.beltafen.go.data.db.ArticuloVendido
import ar.com.beltafen.go.data.db.VentaPorCliente
import ar.com.beltafen.go.data.db.VentaPorDia
import ar.com.beltafen.go.data.db.VentaPorRubro
import kotlinx.coroutines.flow.Flow

/** Reportes sobre ventas CONFIRMADAS. */
@Dao
interface ReporteDao {

    /** Artículos más vendidos en el rango, por cantidad (desc). */
    @Query(
        """
        SELECT i.articulo_id AS articulo_id, i.codigo AS codigo, i.descripcion AS descripcion,
               SUM(i.cantidad) AS cantidad,
               SUM(i.importe_cent) AS importe_cent,
               SUM(CAST(i.costo_unit_cent * i.cantidad AS INTEGER)) AS costo_cent
        FROM venta_items i
        JOIN ventas v ON v.id = i.venta_id
        WHERE v.estado = 'CONFIRMADA' AND v.dia BETWEEN :desde AND :hasta
        GROUP BY i.articulo_id, i.codigo, i.descripcion
        ORDER BY cantidad DESC
        LIMIT :limite
        """,
    )
    /**
     * BETWEEN includes both ends and compares text, so desde and hasta must use the same text form
     * as ventas.dia. Each line's cost is truncated to whole cents before summing: 333 × 1.5 =
     * 499.5 gives 499.
     */
    suspend fun masVendidos(desde: String, hasta: String, limite: Int): List<ArticuloVendido>

    /** El mismo ranking pero para un solo día y reactivo. */
    @Query(
        """
        SELECT i.articulo_id AS articulo_id, i.codigo AS codigo, i.descripcion AS descripcion,
               SUM(i.cantidad) AS cantidad,
               SUM(i.importe_cent) AS importe_cent,
               SUM(CAST(i.costo_unit_cent * i.cantidad AS INTEGER)) AS costo_cent
        FROM venta_items i
        JOIN ventas v ON v.id = i.venta_id
        WHERE v.estado = 'CONFIRMADA' AND v.dia = :dia
        GROUP BY i.articulo_id, i.codigo, i.descripcion
        ORDER BY cantidad DESC
        LIMIT :limite
        """,
    )
    /**
     * Same ranking as masVendidos with an exact day match. The flow re-queries on every write to
     * ventas or venta_items, not only on writes for that day.
     */
    fun observarMasVendidosDia(dia: String, limite: Int): Flow<List<ArticuloVendido>>

    /**
     * Desglose por rubro. LEFT JOIN a rubros: artículos sin rubro cuentan como
     * 'Sin rubro'. El costo sale de costo_unit_cent en la línea de venta.
     */
    @Query(
        """
        SELECT COALESCE(r.nombre, 'Sin rubro') AS rubro,
               SUM(i.cantidad) AS cantidad,
               SUM(i.importe_cent) AS importe_cent,
               SUM(CAST(i.costo_unit_cent * i.cantidad AS INTEGER)) AS costo_cent
        FROM venta_items i
        JOIN ventas v ON v.id = i.venta_id
        LEFT JOIN articulos a ON a.id = i.articulo_id
        LEFT JOIN rubros r ON r.id = a.rubro_id
        WHERE v.estado = 'CONFIRMADA' AND v.dia BETWEEN :desde AND :hasta
        GROUP BY COALESCE(r.nombre, 'Sin rubro')
        ORDER BY importe_cent DESC
        """,
    )
    /**
     * Groups by rubro name, so two rubros with the same name, or one literally called 'Sin rubro',
     * merge into one row. Lines whose article no longer exists also land in 'Sin rubro'.
     */
    suspend fun ventasPorRubro(desde: String, hasta: String): List<VentaPorRubro>

    /** Total de ventas por día (CONFIRMADAS). */
    @Query(
        """
        SELECT dia, COALESCE(SUM(total_cent), 0) AS total_cent, COUNT(*) AS operaciones
        FROM ventas
        WHERE estado = 'CONFIRMADA' AND dia BETWEEN :desde AND :hasta
        GROUP BY dia ORDER BY dia
        """,
    )
    /**
     * Days with no confirmed sale produce no row, not a zero row.
     */
    suspend fun ventasPorDia(desde: String, hasta: String): List<VentaPorDia>

    /** Ventas por cliente en el rango. */
    @Query(
        """
        SELECT cliente_id, cliente_nombre,
               COALESCE(SUM(total_cent), 0) AS total_cent, COUNT(*) AS operaciones
        FROM ventas
        WHERE estado = 'CONFIRMADA' AND dia BETWEEN :desde AND :hasta
        GROUP BY cliente_id, cliente_nombre
        ORDER BY total_cent DESC
        LIMIT :limite
        """,
    )
    /**
     * Grouped by id and name together, so a client whose stored name differs between sales shows
     * up once per name.
     */
    suspend fun ventasPorCliente(desde: String, hasta: String, limite: Int): List<VentaPorCliente>

    /**
     * Ranking con filtro por clave libre: coincide vía LIKE contra la
     * descripción o el código guardado en la línea. Con [clave] vacía no filtra.
     */
    @Query(
        """
        SELECT i.articulo_id AS articulo_id, i.codigo AS codigo, i.descripcion AS descripcion,
               SUM(i.cantidad) AS cantidad,
               SUM(i.importe_cent) AS importe_cent,
               SUM(CAST(i.costo_unit_cent * i.cantidad AS INTEGER)) AS costo_cent
        FROM venta_items i
        JOIN ventas v ON v.id = i.venta_id
        WHERE v.estado = 'CONFIRMADA' AND v.dia BETWEEN :desde AND :hasta
          AND (:clave = '' OR i.descripcion LIKE '%' || :clave || '%'
               OR i.codigo LIKE '%' || :clave || '%')
        GROUP BY i.articulo_id, i.codigo, i.descripcion
        ORDER BY importe_cent DESC
        LIMIT :limite
        """,
    )
    /**
     * The key is not escaped, so % and _ in it act as wildcards. Sorted by amount, unlike
     * masVendidos.
     */
    suspend fun ventasPorArticulo(
        desde: String,
        hasta: String,
        clave: String,
        limite: Int,
    ): List<ArticuloVendido>
}
