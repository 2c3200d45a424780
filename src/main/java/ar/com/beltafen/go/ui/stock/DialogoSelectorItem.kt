/*
 * Draws row i of a lazy list as an OpcionSelector. The row shows that filter's nombre and
 * articulos and is marked chosen when seleccion equals the filter's id. A tap passes the same
 * OpcionFiltro to onElegir, and the lazy item scope is not used.
 */
package ar.com.beltafen.go.ui.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ar.com.beltafen.go.data.db.OpcionFiltro
import ar.com.beltafen.go.ui.comun.OpcionSelector

internal class DialogoSelectorItem(
    private val items: List<OpcionFiltro>,
    private val seleccion: Long?,
    private val onElegir: (OpcionFiltro) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val filtro = items[i]
        OpcionSelector(filtro.nombre, filtro.articulos, seleccion == filtro.id) { onElegir(filtro) }
    }
}
