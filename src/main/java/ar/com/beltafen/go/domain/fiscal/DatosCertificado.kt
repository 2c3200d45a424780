package ar.com.beltafen.go.domain.fiscal

/**
 * Metadata legible del certificado: titular, emisor, vigencia, CUIT y número de serie.
 */
data class DatosCertificado(
    /** Sujeto (titular): el CN, o el nombre completo si no tiene CN. */
    val sujeto: String,
    /** Emisor (la CA). */
    val emisor: String,
    /** Inicio de vigencia (epoch millis). */
    val desdeMillis: Long,
    /** Fin de vigencia (epoch millis). */
    val hastaMillis: Long,
    /** CUIT extraído del sujeto; null si no figura. */
    val cuit: String?,
    /** Número de serie en hex. */
    val numeroSerie: String,
) {
    /**
     * Strict comparison: at exactly hastaMillis the certificate still counts as valid.
     */
    fun vencido(ahora: Long = System.currentTimeMillis()): Boolean = ahora > hastaMillis

    /**
     * Strict comparison: at exactly desdeMillis the certificate is already valid.
     */
    fun aunNoVigente(ahora: Long = System.currentTimeMillis()): Boolean = ahora < desdeMillis

    /** Días hasta el vencimiento (negativo si ya venció). */
    fun diasParaVencer(ahora: Long = System.currentTimeMillis()): Long = (hastaMillis - ahora) / (24L * 3600L * 1000L)
}
