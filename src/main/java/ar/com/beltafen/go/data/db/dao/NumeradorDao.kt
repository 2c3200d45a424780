/*
 * Declares Room queries on the numeradores table: add a row unless it conflicts, read one by
 * clave, set its proximo, and set punto_venta.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ar.com.beltafen.go.data.db.entity.Numerador

@Dao
interface NumeradorDao {
    /**
     * IGNORE skips a conflicting insert, so an existing row keeps its proximo.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun crearSiFalta(numerador: Numerador)

    @Query("SELECT * FROM numeradores WHERE clave = :clave")
    suspend fun porClave(clave: String): Numerador?

    @Query("UPDATE numeradores SET proximo = :proximo WHERE clave = :clave")
    suspend fun fijarProximo(clave: String, proximo: Long)

    /**
     * With no WHERE clause, this sets punto_venta on every row.
     */
    @Query("UPDATE numeradores SET punto_venta = :puntoVenta")
    suspend fun fijarPuntoVenta(puntoVenta: String)
}
