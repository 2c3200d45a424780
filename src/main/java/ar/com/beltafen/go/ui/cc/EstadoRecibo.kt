/*
 * Immutable state for a receipt form: client, payment methods and chosen one, amount text, notes,
 * save progress, resulting receipt id, cash-box status and a message.
 */
package ar.com.beltafen.go.ui.cc

import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.data.db.entity.Cliente
import ar.com.beltafen.go.data.db.entity.MedioPago

/** Estado del recibo. */
data class EstadoRecibo(
    val cliente: Cliente? = null,
    val medios: List<MedioPago> = emptyList(),
    val medioElegido: MedioPago? = null,
    val importe: String = "",
    val observaciones: String = "",
    val guardando: Boolean = false,
    val reciboId: Long? = null,
    val cajaAbierta: Boolean = false,
    val mensaje: String? = null,
) {
    /**
     * Parsed from importe on every read rather than stored, so it always follows importe after
     * copy().
     */
    val importeCent: Long get() = Dinero.parsearO(importe)
}
