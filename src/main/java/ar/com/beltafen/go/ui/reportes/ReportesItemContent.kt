/*
 * Renders the period chip at position i of items, shown as selected when the state's current
 * period equals it; tapping it clears the chosen day, then loads that period.
 */
package ar.com.beltafen.go.ui.reportes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ar.com.beltafen.go.ui.comun.ChipFiltro

@Composable
fun LazyItemScope.ReportesItemContent(
    i: Int,
    items: List<PeriodoReporte>,
    vm: ReportesViewModel,
    estado: State<EstadoReportes>,
    diaElegido: MutableState<Int?>,
) {
    // i must be a valid index into items.
    val p = items[i]
    ChipFiltro(p.etiqueta, estado.value.periodo == p) {
        diaElegido.value = null           // al cambiar el período se cierra el día
        vm.cargar(p)
    }
}
