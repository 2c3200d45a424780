/*
 * Defines the Room row for one payment line of a receipt, one row per payment medium, stored in
 * clientes_recibos_pagos.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Pago de un recibo, por medio. */
@Entity(
    tableName = "clientes_recibos_pagos",
    indices = [Index("reciboId")]
)
/**
 * reciboId is indexed so a receipt's lines can be fetched by it, though no foreign key is
 * declared; importeCent is in cents.
 */
data class ReciboPago(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val reciboId: Long,
    val medioPagoId: Long,
    val medioNombre: String,
    val importeCent: Long,
    val referencia: String? = null
)
