package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ar.com.beltafen.go.data.db.entity.Marca
import ar.com.beltafen.go.ui.comun.ChipFiltro

private class MarcasItem(
    private val items: List<Marca>,
    private val vm: ArticulosViewModel,
    private val estado: State<ArticulosEstado>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val marca = items[index]
        val sel = estado.value.marcaId == marca.id
        ChipFiltro(
            marca.nombre,
            sel
        ) {
            // Same toggle as rubros: an equal marcaId becomes null, otherwise marca.id. The page
            // resets to 0 and finLista to false so paging starts over.
            vm.publicar {
                copy(
                    marcaId = if (marcaId == marca.id) null else marca.id,
                    pagina = 0,
                    finLista = false
                )
            }
        }
    }
}
