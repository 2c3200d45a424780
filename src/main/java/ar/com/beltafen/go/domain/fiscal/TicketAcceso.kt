package ar.com.beltafen.go.domain.fiscal

/**
 * Ticket de acceso (TA) que entrega el WSAA: token y firma con los que se
 * autentica cada pedido al WSFE, y su caducidad.
 */
data class TicketAcceso(
    val token: String,
    val firma: String,
    val expiraMillis: Long,
) {
    /** Vigente si le quedan más de [MARGEN_MILLIS] antes de caducar. */
    fun vigente(ahora: Long = System.currentTimeMillis()): Boolean = ahora + MARGEN_MILLIS < expiraMillis

    private companion object {
        /** Margen para que el ticket no caduque en medio de un pedido. */
        const val MARGEN_MILLIS = 5 * 60 * 1000L
    }
}
