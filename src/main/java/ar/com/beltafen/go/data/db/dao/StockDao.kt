/*
 * Declares Room queries for stock movements and transfers: plain inserts, a filtered and paged
 * listing of movements joined with their article, a money total per movement type, and reads of
 * transfers and their items.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import ar.com.beltafen.go.data.db.MovimientoStockListado
import ar.com.beltafen.go.data.db.entity.StockMovimiento
import ar.com.beltafen.go.data.db.entity.Transferencia
import ar.com.beltafen.go.data.db.entity.TransferenciaItem

@Dao
public interface StockDao {
  @Insert
  public suspend fun insertarMovimiento(movimiento: StockMovimiento): Long

  @Insert
  public suspend fun insertarMovimientos(movimientos: List<StockMovimiento>)

  /**
   * A null articuloId, or null or '' for tipo, desde or hasta, drops that condition. Both date bounds are
   * inclusive and compared as text.
   */
  @Query("""
        SELECT m.*, a.descripcion AS articulo_descripcion, a.codigo AS articulo_codigo
        FROM stock_movimientos m
        JOIN articulos a ON a.id = m.articulo_id
        WHERE (:articuloId IS NULL OR m.articulo_id = :articuloId)
          AND (:tipo IS NULL OR :tipo = '' OR m.tipo = :tipo)
          AND (:desde IS NULL OR :desde = '' OR m.fecha >= :desde)
          AND (:hasta IS NULL OR :hasta = '' OR m.fecha <= :hasta)
        ORDER BY m.creado_en DESC
        LIMIT :limite OFFSET :salto
        """)
  /**
   * Rows come newest first by creado_en, and limite and salto page through them; for example,
   * limite 50 with salto 100 returns the 101st to 150th rows. The inner JOIN leaves out movements
   * whose article is missing.
   */
  public suspend fun movimientos(
    articuloId: Long?,
    tipo: String?,
    desde: String?,
    hasta: String?,
    limite: Int,
    salto: Int,
  ): List<MovimientoStockListado>

  /**
   * Sums costo_unit_cent times cantidad and divides by 100.0; for example, 250 × 2 plus 100 × 1
   * gives 600, returned as 6.0. No matching rows give 0.0. Here only '' drops a date bound.
   */
  @Query("SELECT COALESCE(SUM(costo_unit_cent * cantidad), 0) / 100.0 FROM stock_movimientos WHERE tipo = :tipo AND (:desde = '' OR fecha >= :desde) AND (:hasta = '' OR fecha <= :hasta)")
  public suspend fun totalPorTipo(
    tipo: String,
    desde: String,
    hasta: String,
  ): Double

  @Insert
  public suspend fun insertarTransferencia(transferencia: Transferencia): Long

  @Insert
  public suspend fun insertarTransferenciaItems(items: List<TransferenciaItem>)

  @Query("SELECT * FROM transferencias ORDER BY creado_en DESC LIMIT :limite")
  public suspend fun transferencias(limite: Int): List<Transferencia>

  @Query("SELECT * FROM transferencia_items WHERE transferencia_id = :id ORDER BY id")
  public suspend fun transferenciaItems(id: Long): List<TransferenciaItem>
}
