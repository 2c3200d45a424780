package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ar.com.beltafen.go.data.db.entity.Configuracion
import kotlinx.coroutines.flow.Flow

/** Lectura/escritura de configuración. Todo se accede/escribe por clave. */
@Dao
interface ConfigDao {

    /**
     * Null when the clave is absent.
     */
    @Query("SELECT valor FROM configuracion WHERE clave = :clave")
    suspend fun valor(clave: String): String?

    /** Observa toda la configuración. */
    @Query("SELECT * FROM configuracion")
    fun observarTodo(): Flow<List<Configuracion>>

    @Query("SELECT * FROM configuracion")
    suspend fun todo(): List<Configuracion>

    /** NO pisa claves que ya existan. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun guardarSiFalta(configuracion: Configuracion)

    /** Guarda/actualiza una clave de configuración. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardar(configuracion: Configuracion)

    /** Guarda una remesa de claves de configuración en una transacción. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardarTodo(configuraciones: List<Configuracion>)
}
