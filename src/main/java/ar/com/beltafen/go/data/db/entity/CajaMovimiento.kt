/*
 * Room entity for one cash movement row in table caja_movimiento, tied to its parent Caja through
 * cajaId.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a Caja row also deletes all of its movements, and the cajaId and referenciaId indexes
 * serve lookups on those columns.
 */
@Entity(
    tableName = "caja_movimiento",
    foreignKeys = [
        ForeignKey(
            entity = Caja::class,
            parentColumns = ["id"],
            childColumns = ["cajaId"],
            onDelete = ForeignKey.CASCADE
        ),
    ],
    indices = [Index("cajaId"), Index("referenciaId")],
)
/**
 * Keeping id at 0 lets Room generate the key on insert.
 */
data class CajaMovimiento(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val cajaId: Long,
    /** Timestamp del movimiento. */
    val fecha: Long,
    val dia: String,
    val tipo: String,
    val concepto: String,
    val medioPagoId: Long? = null,
    val medioNombre: String? = null,
    /** Importe en centavos. */
    val importeCent: Long,
    val comprobanteTipo: String? = null,
    val comprobanteNumero: String? = null,
    val referenciaId: Long? = null,
    val observaciones: String? = null,
)
