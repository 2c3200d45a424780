/*
 * Declares depot queries: a Flow or a one-shot list of active depots, the principal depot, and an
 * insert that aborts on a conflict.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import ar.com.beltafen.go.data.db.entity.Deposito

import kotlinx.coroutines.flow.Flow

/** Depósitos; los listados ponen primero el principal. */
@Dao
interface DepositoDao {

    @Query("SELECT * FROM depositos WHERE activo = 1 ORDER BY es_principal DESC, nombre")
    fun observarActivos(): Flow<List<Deposito>>

    @Query("SELECT * FROM depositos WHERE activo = 1 ORDER BY es_principal DESC, nombre")
    suspend fun activos(): List<Deposito>

    /**
     * Does not check activo. If several rows are principal, LIMIT 1 with no ORDER BY leaves the
     * choice of row open.
     */
    @Query("SELECT * FROM depositos WHERE es_principal = 1 LIMIT 1")
    suspend fun principal(): Deposito?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertar(deposito: Deposito): Long
}
