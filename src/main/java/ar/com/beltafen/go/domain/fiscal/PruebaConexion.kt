package ar.com.beltafen.go.domain.fiscal

/**
 * Resultado de la prueba de conexión con ARCA: servicios, certificado, último autorizado y el tipo que
 * se prueba.
 */
data class PruebaConexion(
    val servicio: EstadoServicio,
    val certificado: DatosCertificado,
    val ultimoNumero: Long,
    val tipo: TipoComprobanteArca,
)
