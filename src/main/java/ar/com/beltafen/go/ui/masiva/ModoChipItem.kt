package ar.com.beltafen.go.ui.masiva

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ar.com.beltafen.go.domain.ModoMasivo
import ar.com.beltafen.go.ui.comun.ChipFiltro

// Contenido de cada chip de modo dentro de la lista perezosa.
internal fun ModoChipItem(
    items: List<*>,
    vm: MasivaViewModel,
    estado: State<EstadoMasiva>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val modo = items[index] as ModoMasivo
    ChipFiltro(
        texto = modo.etiqueta,
        seleccionado = estado.value.modo == modo,
        onClick = remember(vm, modo) { MasivaModoAccion(vm, modo) },
    )
}
