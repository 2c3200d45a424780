package ar.com.beltafen.go.data.db.entity

/**
 * Comprobante fiscal **ARCA**. Snapshot inmutable de lo que el cliente recibió
 * (número, CAE, fecha, desglose).
 *
 * Una Nota de Crédito referencia al comprobante original mediante
 * [asociadoId]/[asociadoTipo].
 *
 * Los importes se guardan en **centavos**.
 */
data class ComprobanteFiscal(
    val id: Long = 0,
    /** Venta que originó el comprobante, si la hay. */
    val ventaId: Long? = null,
    /** Código numérico del tipo de comprobante en ARCA. */
    val tipoCodigo: Int,
    /** Nombre legible ("Factura C", "Nota de Crédito C", etc). */
    val tipoNombre: String,
    val puntoVenta: Int,
    val numero: Long,
    /** Número de presentación. */
    val numeroVisible: String,
    val fecha: Long,
    val dia: String,
    val ambiente: String,
    val cae: String,
    val caeVencimiento: String? = null,
    val cuitEmisor: String,
    val clienteId: Long? = null,
    val clienteNombre: String,
    val docTipo: Int,
    val docNro: String,
    val condicionIvaReceptor: Int,
    /** Total en centavos. */
    val totalCent: Long,
    val noGravadoCent: Long = 0,
    val netoCent: Long = 0,
    val exentoCent: Long = 0,
    val ivaCent: Long = 0,
    /** Comprobante al que este está asociado (para una NC). */
    val asociadoId: Long? = null,
    val asociadoTipo: Int? = null,
    val asociadoNumero: String? = null,
    val motivo: String? = null,
    val mensajesArca: String? = null,
    val creadoEn: Long = 0,
) {
    /**
     * Derived from tipoCodigo alone on every read, so it never disagrees with the stored type and
     * does not depend on asociadoId being filled. Declared in the body, it stays out of equals,
     * copy and toString.
     */
    val esNotaCredito: Boolean get() = tipoCodigo in NOTAS_CREDITO

    companion object {
        /**
         * Any credit-note type code missing from this set makes esNotaCredito false for it.
         */
        val NOTAS_CREDITO = setOf(3, 8, 13) // NC A, NC B, NC C
    }
}
