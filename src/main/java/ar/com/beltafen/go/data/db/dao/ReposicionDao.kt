/*
 * Reads and edits the reposicion list. Two queries join each item to its article for display, one
 * as a live Flow and one as a one-time list, both sorted newest fecha_ms first. The other methods
 * count, look up, insert, update or delete rows.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import ar.com.beltafen.go.data.db.ReposicionFila
import ar.com.beltafen.go.data.db.entity.ReposicionItem
import kotlinx.coroutines.flow.Flow

@Dao
interface ReposicionDao {

    /**
     * The inner JOIN drops items whose article row is missing, so there can be fewer of these rows
     * than observarCantidad reports.
     */
    @Query(
        """
        SELECT r.id AS item_id, r.articulo_id AS articulo_id,
               a.descripcion AS descripcion, r.origen AS origen,
               r.proveedor AS proveedor, r.motivo AS motivo,
               r.fecha_ms AS fecha_ms
        FROM reposicion_items r
        JOIN articulos a ON a.id = r.articulo_id
        ORDER BY r.fecha_ms DESC
        """,
    )
    fun observarFilas(): Flow<List<ReposicionFila>>

    @Query(
        """
        SELECT r.id AS item_id, r.articulo_id AS articulo_id,
               a.descripcion AS descripcion, r.origen AS origen,
               r.proveedor AS proveedor, r.motivo AS motivo,
               r.fecha_ms AS fecha_ms
        FROM reposicion_items r
        JOIN articulos a ON a.id = r.articulo_id
        ORDER BY r.fecha_ms DESC
        """,
    )
    suspend fun filas(): List<ReposicionFila>

    @Query("SELECT COUNT(*) FROM reposicion_items")
    fun observarCantidad(): Flow<Int>

    @Query("SELECT COUNT(*) FROM reposicion_items")
    suspend fun cantidad(): Int

    /**
     * Returns null when the article has no item. If it has several, LIMIT 1 returns only one of
     * them.
     */
    @Query("SELECT * FROM reposicion_items WHERE articulo_id = :articuloId LIMIT 1")
    suspend fun porArticulo(articuloId: Long): ReposicionItem?

    @Insert
    suspend fun insertar(item: ReposicionItem): Long

    @Update
    suspend fun actualizar(item: ReposicionItem)

    /**
     * Removes every item for that article, not only the one that porArticulo finds.
     */
    @Query("DELETE FROM reposicion_items WHERE articulo_id = :articuloId")
    suspend fun borrarPorArticulo(articuloId: Long)

    @Query("DELETE FROM reposicion_items")
    suspend fun vaciar()
}
