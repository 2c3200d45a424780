/*
 * Draws one article row for a lazy list. It takes items[index] and marks the row chosen when its
 * article id is in elegidos. It then shows FilaArticulo with a divider below, and tapping the row
 * calls onAlternar with that article.
 */
package ar.com.beltafen.go.ui.masiva

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.entity.Articulo

internal class ListaArticulosItem(
    private val items: List<ArticuloConRubro>,
    private val manual: Boolean,
    private val elegidos: Set<Long>,
    private val onAlternar: (Articulo) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val it = items[index]
        val articulo = it.articulo
        val rubroNombre = it.rubroNombre
        val elegido = elegidos.contains(it.articulo.id)

        // remember is keyed on onAlternar and the row item, so each row keeps one click lambda
        // across recompositions and builds a new one only when either key changes.
        val result: () -> Unit = remember(onAlternar, it) { { onAlternar(it.articulo) } }

        FilaArticulo(
            articulo,
            rubroNombre,
            manual,
            elegido,
            result
        )

        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant
        )
    }
}
