/*
 * Immutable sales-history view state: the selected range (default HOY), the listed sales, a zeroed
 * ResumenDia summary, the Long set facturadas, and cargando starting true.
 */
package ar.com.beltafen.go.ui.venta

import ar.com.beltafen.go.data.db.ResumenDia
import ar.com.beltafen.go.data.db.VentaListado

data class EstadoHistorial(
    val rango: RangoVentas = RangoVentas.HOY,
    val ventas: List<VentaListado> = emptyList(),
    val resumen: ResumenDia = ResumenDia(0, 0, 0),
    val facturadas: Set<Long> = emptySet(),
    val cargando: Boolean = true,
)
