/*
 * Defines the Room row for a receipt header, stored in clientes_recibos with indexes on clienteId,
 * numero and fecha so lookups by client, number or date avoid full scans.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Cabecera de un recibo de cobranza.
 * Importes en centavos.
 */
@Entity(
    tableName = "clientes_recibos",
    indices = [Index("clienteId"), Index("numero"), Index("fecha")]
)
/**
 * When id is left at 0, Room generates the key on insert; the Cent fields hold whole cents as
 * Long, and estado starts as "CONFIRMADA".
 */
data class Recibo(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val numero: String,
    val fecha: Long,
    val dia: String,
    val clienteId: Long,
    val clienteNombre: String,
    val importeCent: Long,
    val saldoAnteriorCent: Long,
    val saldoPosteriorCent: Long,
    val cajaId: Long? = null,
    val observaciones: String? = null,
    val estado: String = "CONFIRMADA",
    val creadoEn: Long = 0
)
