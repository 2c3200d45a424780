package ar.com.beltafen.go.ui.masiva

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ar.com.beltafen.go.core.RedondeoPrecio
import ar.com.beltafen.go.ui.comun.ChipFiltro

// Contenido de cada chip de redondeo dentro de la lista perezosa.
internal fun RedondeoChipItem(
    items: List<*>,
    vm: MasivaViewModel,
    estado: State<EstadoMasiva>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val r = items[index] as RedondeoPrecio
    ChipFiltro(
        texto = r.etiqueta,
        seleccionado = estado.value.redondeo == r,
        onClick = remember(vm, r) { MasivaRedondeoAccion(vm, r) },
    )
}
