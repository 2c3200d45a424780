package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Query

/**
 * Conteos y borrados en bloque del catálogo (artículos, rubros y marcas).
 * Un rubro o una marca "sin uso" es uno que ningún artículo tiene puesto.
 */
@Dao
public interface MantenimientoDao {
  @Query("SELECT COUNT(*) FROM articulos")
  public suspend fun cantidadArticulos(): Int

  @Query("SELECT COUNT(*) FROM rubros")
  public suspend fun cantidadRubros(): Int

  @Query("SELECT COUNT(*) FROM marcas")
  public suspend fun cantidadMarcas(): Int

  @Query("SELECT COUNT(*) FROM rubros WHERE id NOT IN (SELECT rubro_id FROM articulos WHERE rubro_id IS NOT NULL)")
  public suspend fun rubrosSinUso(): Int

  @Query("SELECT COUNT(*) FROM marcas WHERE id NOT IN (SELECT marca_id FROM articulos WHERE marca_id IS NOT NULL)")
  public suspend fun marcasSinUso(): Int

  /**
   * Movimientos de stock de artículos que existen: los que se van con ellos (CASCADE) al
   * borrar los artículos.
   */
  @Query("SELECT COUNT(*) FROM stock_movimientos WHERE articulo_id IN (SELECT id FROM articulos)")
  public suspend fun movimientosDeArticulosVivos(): Int

  @Query("DELETE FROM articulos")
  public suspend fun borrarArticulos()

  /**
   * Los artículos quedan sin rubro (ON DELETE SET NULL).
   */
  @Query("DELETE FROM rubros")
  public suspend fun borrarRubros()

  @Query("DELETE FROM marcas")
  public suspend fun borrarMarcas()

  @Query("DELETE FROM rubros WHERE id NOT IN (SELECT rubro_id FROM articulos WHERE rubro_id IS NOT NULL)")
  public suspend fun borrarRubrosSinUso()

  @Query("DELETE FROM marcas WHERE id NOT IN (SELECT marca_id FROM articulos WHERE marca_id IS NOT NULL)")
  public suspend fun borrarMarcasSinUso()
}
