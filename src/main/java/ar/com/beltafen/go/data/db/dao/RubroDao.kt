/*
 * Reads and writes rubros rows through Room, with observe methods returned as Flows and one-shot
 * methods as suspend calls; ordering by name and lookup by name both ignore letter case.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import ar.com.beltafen.go.data.db.entity.Rubro

import kotlinx.coroutines.flow.Flow

@Dao
public interface RubroDao {
  @Query("SELECT * FROM rubros WHERE activo = 1 ORDER BY nombre COLLATE NOCASE")
  public fun observarActivos(): Flow<List<Rubro>>

  /**
   * Active rubros come first, then inactive ones, with each group ordered by name ignoring case.
   */
  @Query("SELECT * FROM rubros ORDER BY activo DESC, nombre COLLATE NOCASE")
  public fun observarTodos(): Flow<List<Rubro>>

  @Query("SELECT * FROM rubros ORDER BY nombre COLLATE NOCASE")
  public suspend fun todos(): List<Rubro>

  @Query("SELECT * FROM rubros WHERE id = :id")
  public suspend fun porId(id: Long): Rubro?

  @Query("SELECT * FROM rubros WHERE nombre = :nombre COLLATE NOCASE")
  public suspend fun porNombre(nombre: String): Rubro?

  @Insert(onConflict = OnConflictStrategy.ABORT)
  public suspend fun insertar(rubro: Rubro): Long

  /**
   * On a conflict, the row is skipped and -1 is returned instead of a new id.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  public suspend fun insertarSiFalta(rubro: Rubro): Long

  @Update
  public suspend fun actualizar(rubro: Rubro)

  @Query("DELETE FROM rubros WHERE id = :id")
  public suspend fun borrar(id: Long)

  /**
   * Counts the articulos rows that point at this rubro; 0 means none refers to it.
   */
  @Query("SELECT COUNT(*) FROM articulos WHERE rubro_id = :id")
  public suspend fun articulosDelRubro(id: Long): Int
}
