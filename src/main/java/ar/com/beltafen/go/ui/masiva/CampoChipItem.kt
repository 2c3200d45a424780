package ar.com.beltafen.go.ui.masiva

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ar.com.beltafen.go.domain.CampoMasivo
import ar.com.beltafen.go.ui.comun.ChipFiltro

// Contenido de cada chip de campo dentro de la lista perezosa.
internal fun CampoChipItem(
    items: List<*>,
    vm: MasivaViewModel,
    estado: State<EstadoMasiva>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val campo = items[index] as CampoMasivo
    ChipFiltro(
        texto = campo.etiqueta,
        seleccionado = estado.value.campo == campo,
        onClick = remember(vm, campo) { MasivaCampoAccion(vm, campo) },
    )
}
