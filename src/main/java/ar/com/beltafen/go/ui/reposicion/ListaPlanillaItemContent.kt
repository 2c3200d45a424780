/*
 * Renders one lazy-list row. It reads the ReposicionFila at the given index and hands
 * RenglonReposicion five callbacks, each bound to that row's articuloId. The callbacks are
 * memoized with remember, so they keep their identity across recompositions until the view model,
 * edit handler or row changes.
 */
package ar.com.beltafen.go.ui.reposicion

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import ar.com.beltafen.go.data.db.ReposicionFila

class ListaPlanillaItemContent(
    private val items: List<ReposicionFila>,
    private val vmInlined: ReposicionViewModel,
    private val onEditarInlined: (Long) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val fila = items.get(index)
        // Keyed on fila as well, so a different row showing up at this index gets new lambdas
        // instead of ones still holding the old articuloId.
        val onSumar: () -> Unit = remember(vmInlined, fila) {
            {
                vmInlined.sumarUno(fila.item.articuloId)
                Unit
            }
        }
        val onRestar: () -> Unit = remember(vmInlined, fila) {
            {
                vmInlined.restarUno(fila.item.articuloId)
                Unit
            }
        }
        val onQuitarItem: () -> Unit = remember(vmInlined, fila) {
            {
                vmInlined.quitar(fila.item.articuloId)
                Unit
            }
        }
        val onCambioPrecio: (Long) -> Unit = remember(vmInlined, fila) {
            { precio: Long ->
                vmInlined.onPrecioFinal(fila.item.articuloId, precio)
                Unit
            }
        }
        // Keyed on onEditarInlined rather than the view model, because this callback only forwards
        // to the edit handler.
        val onEditarFila: () -> Unit = remember(onEditarInlined, fila) {
            {
                onEditarInlined(fila.item.articuloId)
                Unit
            }
        }
        RenglonReposicion(
            fila,
            onSumar,
            onRestar,
            onQuitarItem,
            onCambioPrecio,
            onEditarFila,
        )
    }
}
