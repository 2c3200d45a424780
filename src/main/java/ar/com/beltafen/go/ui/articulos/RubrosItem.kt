package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ar.com.beltafen.go.data.db.entity.Rubro
import ar.com.beltafen.go.ui.comun.ChipFiltro

internal class RubrosItem(
    private val items: List<Rubro>,
    private val vm: ArticulosViewModel,
    private val estado: State<EstadoArticulos>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val rubro = items[index]
        // Reading estado.value here makes the chip recompose when the selected rubro changes.
        val sel = estado.value.rubroId == rubro.id
        ChipFiltro(
            rubro.nombre,
            sel
        ) {
            // Tapping the selected rubro clears the filter (null) and tapping another selects it.
            // The comparison reads the current rubroId, not sel. The list reloads from the first page.
            vm.filtrarRubro(if (estado.value.rubroId == rubro.id) null else rubro.id)
        }
    }
}
