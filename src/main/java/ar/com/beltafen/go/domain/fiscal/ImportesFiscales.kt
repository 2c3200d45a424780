package ar.com.beltafen.go.domain.fiscal

/** Desglose fiscal de un comprobante, en centavos. */
data class ImportesFiscales(
    val totalCent: Long,
    val noGravadoCent: Long,
    val netoCent: Long,
    val exentoCent: Long,
    val ivaCent: Long,
    val alicuotas: List<AlicuotaLiquidada>,
) {
    /** Verdadero si el total coincide al centavo con la suma de sus componentes. */
    val cierra: Boolean
        get() = totalCent == noGravadoCent + netoCent + exentoCent + ivaCent
}
