/*
 * Room row for one payment on a sale, naming the MedioPago used and its amount in cents, so one
 * sale can carry several payment rows.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * CASCADE drops payments together with their Venta, while RESTRICT stops deleting a MedioPago
 * still used by any payment.
 */
@Entity(
    tableName = "venta_pagos",
    foreignKeys = [
        ForeignKey(
            entity = Venta::class,
            parentColumns = ["id"],
            childColumns = ["ventaId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MedioPago::class,
            parentColumns = ["id"],
            childColumns = ["medioPagoId"],
            onDelete = ForeignKey.RESTRICT
        )
    ],
    indices = [Index("ventaId"), Index("medioPagoId")]
)
data class VentaPago(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ventaId: Long,
    val medioPagoId: Long,
    val medioNombre: String, // snapshot
    val importeCent: Long,
    val referencia: String? = null
)
