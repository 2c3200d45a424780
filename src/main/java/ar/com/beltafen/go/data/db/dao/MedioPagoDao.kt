/*
 * Declares Room queries over medios_pago: insert, update, one-shot and observed lists, lookups by
 * id, and use counts in venta_pagos. The active lists are ordered by orden and then by nombre.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import ar.com.beltafen.go.data.db.entity.MedioPago

import kotlinx.coroutines.flow.Flow

@Dao
public interface MedioPagoDao {
  /**
   * Uses Room's default ABORT conflict strategy, so a clashing row throws instead of returning -1.
   */
  @Insert
  public suspend fun insertar(medio: MedioPago): Long

  @Update
  public suspend fun actualizar(medio: MedioPago)

  /**
   * nombre sorts without NOCASE here, so among medios with equal orden "Zeta" comes before "alfa".
   */
  @Query("SELECT * FROM medios_pago WHERE activo = 1 ORDER BY orden, nombre")
  public fun observarActivos(): Flow<List<MedioPago>>

  @Query("SELECT * FROM medios_pago WHERE activo = 1 ORDER BY orden, nombre")
  public suspend fun activos(): List<MedioPago>

  /**
   * activo DESC puts active medios (1) before inactive ones (0), each group ordered by orden and
   * then nombre.
   */
  @Query("SELECT * FROM medios_pago ORDER BY activo DESC, orden, nombre")
  public fun observarTodos(): Flow<List<MedioPago>>

  @Query("SELECT * FROM medios_pago WHERE id = :id")
  public suspend fun porId(id: Long): MedioPago?

  /**
   * The active medio of tipo CUENTA_CORRIENTE, or null when there is none.
   */
  @Query("SELECT * FROM medios_pago WHERE tipo = 'CUENTA_CORRIENTE' AND activo = 1 LIMIT 1")
  public suspend fun cuentaCorriente(): MedioPago?

  /**
   * How many sale payments used this medio.
   */
  @Query("SELECT COUNT(*) FROM venta_pagos WHERE medio_pago_id = :id")
  public suspend fun usosEnVentas(id: Long): Int

  /**
   * System medios (es_sistema = 1) are never deleted.
   */
  @Query("DELETE FROM medios_pago WHERE id = :id AND es_sistema = 0")
  public suspend fun borrar(id: Long)
}
