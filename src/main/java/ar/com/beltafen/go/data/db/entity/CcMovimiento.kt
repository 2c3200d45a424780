/*
 * Room entity for one current-account ledger row of a client in cc_movimiento, with debit, credit
 * and balance held as Long cents; deleting the Cliente removes its rows.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** Movimiento de cuenta corriente de un cliente. */
@Entity(
    tableName = "cc_movimiento",
    foreignKeys = [
        ForeignKey(
            entity = Cliente::class,
            parentColumns = ["id"],
            childColumns = ["clienteId"],
            onDelete = ForeignKey.CASCADE
        ),
    ],
    indices = [Index("clienteId"), Index("referenciaId")],
)
/**
 * Amounts and creadoEn default to 0, and an id of 0 lets Room assign the key; saldoCent is stored
 * as passed in, never computed here.
 */
data class CcMovimiento(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val clienteId: Long,
    val fecha: Long,
    val dia: String,
    val tipo: String,
    val comprobanteTipo: String? = null,
    val comprobanteNumero: String? = null,
    val concepto: String,
    /** Debe, en centavos. */
    val debeCent: Long = 0,
    /** Haber, en centavos. */
    val haberCent: Long = 0,
    /** Saldo, en centavos. */
    val saldoCent: Long = 0,
    val referenciaId: Long? = null,
    val creadoEn: Long = 0,
)
