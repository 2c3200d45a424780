/*
 * Room DAO for the articulos table, joined with rubros and marcas in some queries, covering single
 * and batch writes, lookups by id, code and barcode, filtered and paged listings, stock reports
 * and live counters. Most filters share one shape: a null rubroId or marcaId disables that filter,
 * soloActivos 0 includes inactive rows and any other value keeps only activo = 1, and an empty
 * clave lets every row pass the text test. The Flow methods re-emit whenever Room sees the
 * articulos table change, so counters need no manual refresh.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.ClaveArticulo
import ar.com.beltafen.go.data.db.OpcionFiltro
import ar.com.beltafen.go.data.db.ResumenStock
import ar.com.beltafen.go.data.db.entity.Articulo
import kotlinx.coroutines.flow.Flow

@Dao
interface ArticuloDao {

    /**
     * Returns the new row id; with the default ABORT strategy a constraint conflict throws, unlike
     * insertarTodos.
     */
    @Insert
    suspend fun insertar(articulo: Articulo): Long

    /** `OR IGNORE`: una fila en conflicto se salta sin abortar el resto del lote. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertarTodos(articulos: List<Articulo>)

    /**
     * Matches the row by primary key; an article whose id is not stored changes nothing.
     */
    @Update
    suspend fun actualizar(articulo: Articulo)

    @Update
    suspend fun actualizarTodos(articulos: List<Articulo>)

    /**
     * Null when no row has that id.
     */
    @Query("SELECT * FROM articulos WHERE id = :id")
    suspend fun porId(id: Long): Articulo?

    /** Lectura por lote: una consulta en vez de una por fila. */
    @Query("SELECT * FROM articulos WHERE codigo IN (:codigos)")
    suspend fun porCodigos(codigos: List<String>): List<Articulo>

    /**
     * No ORDER BY, so rows come back in no set order; ids with no row are simply absent.
     */
    @Query("SELECT * FROM articulos WHERE id IN (:ids)")
    suspend fun porIds(ids: List<Long>): List<Articulo>

    /**
     * LIMIT 1 returns a single row even if several share the code.
     */
    @Query("SELECT * FROM articulos WHERE codigo = :codigo LIMIT 1")
    suspend fun porCodigo(codigo: String): Articulo?

    /** Búsqueda exacta por código de barras. */
    @Query("SELECT * FROM articulos WHERE codigo_barras = :codigo LIMIT 1")
    suspend fun porCodigoBarras(codigo: String): Articulo?

    /** Primer artículo cuyo código de barras esté en la lista. */
    @Query("SELECT * FROM articulos WHERE codigo_barras IN (:codigos) LIMIT 1")
    suspend fun porCodigosBarras(codigos: List<String>): Articulo?

    @Query("SELECT COUNT(*) FROM articulos WHERE marca_id IS NULL AND (:rubroId IS NULL OR rubro_id = :rubroId)")
    suspend fun articulosSinMarca(rubroId: Long?): Int

    /**
     * With marcaId null it counts every article without a rubro, whatever its brand.
     */
    @Query("SELECT COUNT(*) FROM articulos WHERE rubro_id IS NULL AND (:marcaId IS NULL OR marca_id = :marcaId)")
    suspend fun articulosSinRubro(marcaId: Long?): Int

    /** Listado filtrado y paginado; `texto` coincide exacto con el código o el código de barras. */
    @Query(
        "SELECT a.*, r.nombre AS rubro FROM articulos a LEFT JOIN rubros r ON r.id = a.rubro_id " +
            "WHERE (:soloActivos = 0 OR a.activo = 1) " +
            "AND (:rubroId IS NULL OR a.rubro_id = :rubroId) " +
            "AND (:marcaId IS NULL OR a.marca_id = :marcaId) " +
            "AND (:clave = '' OR a.busqueda LIKE '%' || :clave || '%' OR a.codigo = :texto OR a.codigo_barras = :texto) " +
            "ORDER BY a.descripcion LIMIT :limite OFFSET :desde",
    )
    /**
     * The exact codigo and barcode match only applies when clave is non-empty, since an empty
     * clave already passes every row. LEFT JOIN keeps articles without a rubro, with rubro null.
     * Example: limite 50 and desde 100 return rows 101 to 150 in description order.
     */
    suspend fun buscar(
        texto: String,
        clave: String,
        rubroId: Long?,
        marcaId: Long?,
        soloActivos: Int,
        limite: Int,
        desde: Int,
    ): List<ArticuloConRubro>

    /**
     * Only active rows; clave has no empty-string guard here, so an empty clave gives LIKE '%%'
     * and every active article with a non-null busqueda matches.
     */
    @Query(
        "SELECT * FROM articulos WHERE activo = 1 AND " +
            "(codigo = :texto OR codigo_barras IN (:barras) OR busqueda LIKE '%' || :clave || '%') " +
            "ORDER BY descripcion LIMIT :limite",
    )
    suspend fun buscarParaVenta(texto: String, barras: List<String>, clave: String, limite: Int): List<Articulo>

    /**
     * Counts every row, inactive ones included.
     */
    @Query("SELECT COUNT(*) FROM articulos")
    suspend fun cantidad(): Int

    /**
     * Projects only id, codigo and codigo_barras of every row into ClaveArticulo.
     */
    @Query("SELECT id, codigo, codigo_barras FROM articulos")
    suspend fun claves(): List<ClaveArticulo>

    @Query(
        "SELECT COUNT(*) FROM articulos " +
            "WHERE (:soloActivos = 0 OR activo = 1) " +
            "AND (:rubroId IS NULL OR rubro_id = :rubroId) " +
            "AND (:marcaId IS NULL OR marca_id = :marcaId) " +
            "AND (:clave = '' OR busqueda LIKE '%' || :clave || '%')",
    )
    /**
     * Same filters as buscar but text is matched only through busqueda, with no exact codigo or
     * barcode alternative.
     */
    suspend fun contar(clave: String, rubroId: Long?, marcaId: Long?, soloActivos: Int): Int

    /**
     * `estado`: 0 todos, 1 sin stock, 2 stock bajo.
     * `orden`: 0 por descripción, 1 por stock ascendente, 2 por stock descendente.
     */
    @Query(
        "SELECT a.*, r.nombre AS rubro FROM articulos a LEFT JOIN rubros r ON r.id = a.rubro_id " +
            "WHERE a.activo = 1 " +
            "AND (:rubroId IS NULL OR a.rubro_id = :rubroId) " +
            "AND (:marcaId IS NULL OR a.marca_id = :marcaId) " +
            "AND (:clave = '' OR a.busqueda LIKE '%' || :clave || '%' OR a.codigo = :texto OR a.codigo_barras = :texto) " +
            "AND (:estado = 0 OR (:estado = 1 AND a.stock <= 0) " +
            "OR (:estado = 2 AND a.stock > 0 AND a.stock <= a.stock_minimo)) " +
            "ORDER BY CASE WHEN :orden = 1 THEN a.stock END ASC, " +
            "CASE WHEN :orden = 2 THEN a.stock END DESC, a.descripcion " +
            "LIMIT :limite OFFSET :desde",
    )
    /**
     * estado 1 includes negative stock; estado 2 needs stock above zero and at most stock_minimo;
     * any other estado matches no row. Each CASE yields NULL when orden differs, so that sort key
     * is constant and skipped: orden 1 sorts by stock ascending, orden 2 descending, and any other
     * value by descripcion alone, which also breaks ties.
     */
    suspend fun existencias(
        texto: String,
        clave: String,
        rubroId: Long?,
        marcaId: Long?,
        estado: Int,
        orden: Int,
        limite: Int,
        desde: Int,
    ): List<ArticuloConRubro>

    @Query(
        "UPDATE articulos SET costo_cent = :costo, margen = :margen, precio_cent = :precio, " +
            "actualizado_en = :cuando WHERE id = :id",
    )
    /**
     * Stores the three values as given without deriving precio from costo and margen, and stamps
     * actualizado_en with cuando.
     */
    suspend fun fijarPrecios(id: Long, costo: Long, margen: Double, precio: Long, cuando: Long)

    /**
     * Sets an absolute quantity rather than adding to the current stock.
     */
    @Query("UPDATE articulos SET stock = :stock, actualizado_en = :cuando WHERE id = :id")
    suspend fun fijarStock(id: Long, stock: Double, cuando: Long)

    @Query(
        "SELECT id FROM articulos " +
            "WHERE (:soloActivos = 0 OR activo = 1) " +
            "AND (:rubroId IS NULL OR rubro_id = :rubroId) " +
            "AND (:marcaId IS NULL OR marca_id = :marcaId) " +
            "AND (:clave = '' OR busqueda LIKE '%' || :clave || '%') " +
            "ORDER BY descripcion",
    )
    /**
     * Same filter as contar, but returns every matching id in description order without paging.
     */
    suspend fun idsFiltrados(clave: String, rubroId: Long?, marcaId: Long?, soloActivos: Int): List<Long>

    @Query(
        "SELECT m.id AS id, m.nombre AS nombre, COUNT(a.id) AS cantidad " +
            "FROM marcas m JOIN articulos a ON a.marca_id = m.id " +
            "WHERE (:rubroId IS NULL OR a.rubro_id = :rubroId) " +
            "GROUP BY m.id ORDER BY m.nombre",
    )
    /**
     * The inner join drops brands with no articles; cantidad counts inactive articles too, since
     * no activo filter applies.
     */
    suspend fun marcasConArticulos(rubroId: Long?): List<OpcionFiltro>

    @Query(
        "SELECT r.id AS id, r.nombre AS nombre, COUNT(a.id) AS cantidad " +
            "FROM rubros r JOIN articulos a ON a.rubro_id = r.id " +
            "WHERE (:marcaId IS NULL OR a.marca_id = :marcaId) " +
            "GROUP BY r.id ORDER BY r.nombre",
    )
    /**
     * Mirror of marcasConArticulos with the roles of rubro and marca swapped.
     */
    suspend fun rubrosConArticulos(marcaId: Long?): List<OpcionFiltro>

    /**
     * The first GLOB needs a leading digit, which rules out empty codes, and the NOT GLOB drops
     * any code containing a non-digit. Example: codes 7, 0012 and A5 give 12. Returns null when no
     * code qualifies.
     */
    @Query("SELECT MAX(CAST(codigo AS INTEGER)) FROM articulos WHERE codigo GLOB '[0-9]*' AND codigo NOT GLOB '*[^0-9]*'")
    suspend fun maximoCodigoNumerico(): Long?

    @Query("SELECT COUNT(*) FROM articulos WHERE activo = 1 AND stock <= 0")
    fun observarSinStock(): Flow<Int>

    /**
     * Uses the same low-stock rule as estado 2 in existencias.
     */
    @Query("SELECT COUNT(*) FROM articulos WHERE activo = 1 AND stock > 0 AND stock <= stock_minimo")
    fun observarStockBajo(): Flow<Int>

    @Query("SELECT COUNT(*) FROM articulos WHERE activo = 1")
    fun observarTotalActivos(): Flow<Int>

    /** Totales de existencias con los mismos filtros que [existencias]. */
    @Query(
        "SELECT COUNT(*) AS articulos, COALESCE(SUM(stock), 0) AS unidades, " +
            "COALESCE(SUM(CAST(stock * costo_cent AS INTEGER)), 0) AS costo_cent, " +
            "COALESCE(SUM(CAST(stock * precio_cent AS INTEGER)), 0) AS precio_cent " +
            "FROM articulos WHERE activo = 1 " +
            "AND (:rubroId IS NULL OR rubro_id = :rubroId) " +
            "AND (:marcaId IS NULL OR marca_id = :marcaId) " +
            "AND (:clave = '' OR busqueda LIKE '%' || :clave || '%') " +
            "AND (:estado = 0 OR (:estado = 1 AND stock <= 0) " +
            "OR (:estado = 2 AND stock > 0 AND stock <= stock_minimo))",
    )
    /**
     * It takes no texto, so matching is through busqueda only. COALESCE turns an empty set into
     * zeros, and each row's value is cast to an integer before summing: stock 1.5 at costo 333
     * adds 499, not 499.5.
     */
    suspend fun resumenExistencias(clave: String, rubroId: Long?, marcaId: Long?, estado: Int): ResumenStock

    @Query(
        "SELECT a.*, r.nombre AS rubro FROM articulos a LEFT JOIN rubros r ON r.id = a.rubro_id " +
            "WHERE a.activo = 1 AND a.stock <= 0 ORDER BY a.descripcion LIMIT :limite",
    )
    /**
     * Takes the first limite active rows with stock at or below zero, in description order.
     */
    suspend fun sinStock(limite: Int): List<ArticuloConRubro>

    @Query(
        "SELECT a.*, r.nombre AS rubro FROM articulos a LEFT JOIN rubros r ON r.id = a.rubro_id " +
            "WHERE a.activo = 1 AND a.stock > 0 AND a.stock <= a.stock_minimo ORDER BY a.descripcion LIMIT :limite",
    )
    /**
     * Same rule as observarStockBajo, returned as rows limited to limite.
     */
    suspend fun stockBajo(limite: Int): List<ArticuloConRubro>
}
