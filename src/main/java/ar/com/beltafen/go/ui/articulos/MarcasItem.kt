package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ar.com.beltafen.go.data.db.entity.Marca
import ar.com.beltafen.go.ui.comun.ChipFiltro

internal class MarcasItem(
    private val items: List<Marca>,
    private val vm: ArticulosViewModel,
    private val estado: State<EstadoArticulos>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val marca = items[index]
        val sel = estado.value.marcaId == marca.id
        ChipFiltro(
            marca.nombre,
            sel
        ) {
            // Same toggle as rubros, done by filtrarMarca: an equal marcaId becomes null, otherwise
            // marca.id. The list reloads from the first page.
            vm.filtrarMarca(marca.id)
        }
    }
}
