package ar.com.beltafen.go.ui.fiscal

import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.domain.fiscal.AmbienteArca

/** Estado de la vista "Comprobantes". */
data class EstadoComprobantes(
    val cargando: Boolean = true,
    val comprobantes: List<ComprobanteFiscal> = emptyList(),
    val ambiente: AmbienteArca = AmbienteArca.PREDETERMINADO,
    val rango: RangoComprobantes = RangoComprobantes.MES,
) {
    /** Total del período, descontadas las notas de crédito. */
    val totalFacturado: Long
        get() = comprobantes.filterNot { it.esNotaCredito }.sumOf { it.totalCent } -
            comprobantes.filter { it.esNotaCredito }.sumOf { it.totalCent }
}
