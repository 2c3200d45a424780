package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import ar.com.beltafen.go.data.db.entity.Marca

import kotlinx.coroutines.flow.Flow

@Dao
public interface MarcaDao {
  /**
   * Only active marcas appear, sorted by name without regard to ASCII case.
   */
  @Query("SELECT * FROM marcas WHERE activo = 1 ORDER BY nombre COLLATE NOCASE")
  public fun observarActivas(): Flow<List<Marca>>

  /**
   * The first active marcas by name, capped at limite.
   */
  @Query("SELECT * FROM marcas WHERE activo = 1 ORDER BY nombre COLLATE NOCASE LIMIT :limite")
  public suspend fun activas(limite: Int): List<Marca>

  @Query("SELECT * FROM marcas ORDER BY nombre COLLATE NOCASE")
  public suspend fun todas(): List<Marca>

  @Query("SELECT * FROM marcas WHERE id = :id")
  public suspend fun porId(id: Long): Marca?

  @Query("SELECT * FROM marcas WHERE nombre = :nombre COLLATE NOCASE")
  public suspend fun porNombre(nombre: String): Marca?

  /**
   * A name already taken writes nothing and returns -1 instead of a row id.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  public suspend fun insertar(marca: Marca): Long

  @Update
  public suspend fun actualizar(marca: Marca)

  @Query("DELETE FROM marcas WHERE id = :id")
  public suspend fun borrar(id: Long)

  /**
   * Counts articles that reference this marca. 0 means none point at it.
   */
  @Query("SELECT COUNT(*) FROM articulos WHERE marca_id = :id")
  public suspend fun articulosDeLaMarca(id: Long): Int
}
