package ar.com.beltafen.go.domain.fiscal

/**
 * Respuesta del servicio para un comprobante, ya interpretada.
 */
data class RespuestaCae(
    /** [ResultadoArca]: A, P o R. */
    val resultado: String,
    val cae: String?,
    val vencimientoCae: String?,
    val numero: Long,
    val observaciones: List<MensajeArca> = emptyList(),
    val errores: List<MensajeArca> = emptyList()
) {
    /**
     * "A" with a null or blank CAE is not approved; "P" never is.
     */
    val aprobado: Boolean get() = resultado == ResultadoArca.APROBADO && !cae.isNullOrBlank()
}
