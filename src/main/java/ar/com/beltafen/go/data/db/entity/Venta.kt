/*
 * Room row for a sale header in table ventas, keeping money as whole cents in Long fields.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Default estado of each new Venta; ESTADO_ANULADA is the other status value defined here.
 */
const val ESTADO_CONFIRMADA = "CONFIRMADA"
const val ESTADO_ANULADA = "ANULADA"

@Entity(tableName = "ventas")
data class Venta(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val numero: String,
    val fecha: Long,
    val dia: String,
    val clienteId: Long,
    val clienteNombre: String, // snapshot
    val totalCent: Long,
    val costoCent: Long = 0,
    val cantidadItems: Int = 0,
    val cajaId: Long? = null,
    val estado: String = ESTADO_CONFIRMADA,
    val observaciones: String? = null,
    val anuladaEn: Long? = null,
    val creadoEn: Long = 0
)
