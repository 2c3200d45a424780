/*
 * Room entity for a cash shift, with a unique numero; the closing time and the counted and
 * theoretical balances default to null, and estado defaults to open.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Turno de caja.
 */
@Entity(
    tableName = "cajas",
    indices = [
        Index(value = ["numero"], unique = true),
        Index(value = ["diaApertura"])
    ]
)
data class Caja(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val numero: String,
    val fechaApertura: Long,
    /** Día de la apertura. */
    val diaApertura: String,
    val fechaCierre: Long? = null,
    val saldoInicialCent: Long = 0,
    val saldoContadoCent: Long? = null,
    val saldoTeoricoCent: Long? = null,
    val estado: String = "ABIERTA",
    val observaciones: String? = null
)

/**
 * The same text that Caja.estado takes by default.
 */
const val CAJA_ABIERTA = "ABIERTA"
const val CAJA_CERRADA = "CERRADA"
