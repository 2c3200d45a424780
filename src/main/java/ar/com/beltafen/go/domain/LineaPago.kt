package ar.com.beltafen.go.domain

/**
 * Una línea de pago: el medio de pago, el importe en centavos, una referencia
 * opcional y si corresponde a cuenta corriente.
 */
data class LineaPago(
    val medioPagoId: Long,
    val medioNombre: String,
    val importeCent: Long,
    val referencia: String? = null,
    val esCuentaCorriente: Boolean = false,
)
