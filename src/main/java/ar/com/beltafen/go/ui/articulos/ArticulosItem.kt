/*
 * Draws one list row: it takes the ArticuloConRubro at the given index and shows it in a
 * full-width Card with ArticuloFilaContenido as content. Tapping the Card calls onEditar with that
 * row's Articulo.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.entity.Articulo

internal class ArticulosItem(
    private val items: List<ArticuloConRubro>,
    private val onEditar: (Articulo) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        val art = item.articulo
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable
                { onEditar(art) },
            content = ArticuloFilaContenido(art, item)
        )
    }
}
