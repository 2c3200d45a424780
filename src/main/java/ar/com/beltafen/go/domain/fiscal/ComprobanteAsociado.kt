package ar.com.beltafen.go.domain.fiscal

/**
 * Comprobante original al que se asocia una nota de crédito/débito.
 */
data class ComprobanteAsociado(
    /** Tipo numérico del comprobante asociado (código ARCA). */
    val tipo: Int,
    /** Punto de venta del comprobante original. */
    val puntoVenta: Int,
    /** Número del comprobante original. */
    val numero: Long,
    /** CUIT del emisor original. */
    val cuitEmisor: String,
    /** Fecha del comprobante asociado, opcional. */
    val fecha: String?,
)
