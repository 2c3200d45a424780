package ar.com.beltafen.go.domain

/**
 * Todo lo que el caso de uso necesita para confirmar una venta, expresado en
 * IDs y montos finales.
 */
data class SolicitudVenta(
    val clienteId: Long,
    val lineas: List<LineaVenta>,
    val pagos: List<LineaPago>,
    val observaciones: String? = null
) {
    /**
     * Recomputed on every access; nothing here makes it equal totalPagosCent.
     */
    val totalCent: Long get() = lineas.sumOf { it.importeCent }
    val totalPagosCent: Long get() = pagos.sumOf { it.importeCent }
}
