/*
 * Draws one rubro filter chip for a lazy list, labelled with the rubro's name. Tapping the chip
 * calls vm.onRubro with that rubro.
 */
package ar.com.beltafen.go.ui.masiva

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import ar.com.beltafen.go.data.db.entity.Rubro
import ar.com.beltafen.go.ui.comun.ChipFiltro

internal class MasivaRubrosItem(
    private val items: List<Rubro>,
    private val vm: MasivaViewModel,
    private val estado: State<EstadoMasiva>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val rubro = items[index]
        val nombre = rubro.nombre
        // Reading estado.value during composition means this chip recomposes when the chosen rubro
        // changes. The check compares ids rather than instances.
        val seleccionado = estado.value.rubro?.id == rubro.id

        val result: () -> Unit = remember(vm, rubro) { { vm.onRubro(rubro) } }

        ChipFiltro(
            nombre,
            seleccionado,
            result
        )
    }
}
