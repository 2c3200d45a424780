package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Secuencia propia de la app para numerar comprobantes, por punto de venta.
 *
 * Un registro por [clave]. [puntoVenta] es la parte "0001" del número y [proximo] el
 * siguiente número a usar.
 */
@Entity(tableName = "numeradores")
data class Numerador(
    @PrimaryKey val clave: String,
    val puntoVenta: String = "0001",
    val proximo: Long = 1
)
