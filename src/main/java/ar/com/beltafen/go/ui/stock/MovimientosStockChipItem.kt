package ar.com.beltafen.go.ui.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ar.com.beltafen.go.ui.comun.ChipFiltro

/**
 * Lambda del `item { ... }` de chips de días: muestra un [ChipFiltro] por
 * cantidad de días, marcado si coincide con el filtro actual.
 */
internal class MovimientosStockChipItem(
    private val items: List<Int>,
    private val vm: MovimientosStockViewModel,
    private val estado: State<EstadoMovimientos>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val dias = items[index]
        // Zero days reads "Hoy"; for example, 7 reads "7 días".
        val label = if (dias == 0) "Hoy" else "$dias días"
        // Reading estado.value during composition recomposes the chip when the day filter changes.
        val seleccionado = estado.value.dias == dias
        // The handler is remembered per vm and dias, so it is rebuilt only when either one
        // changes.
        ChipFiltro(
            texto = label,
            seleccionado = seleccionado,
            onClick = remember(vm, dias) { { vm.filtrarDias(dias) } },
        )
    }
}
