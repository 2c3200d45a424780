/*
 * Draws row i of the stock list with FilaExistencia for items[i]. That row's callback passes the
 * same article to vm.elegir, so each row reports its own article.
 */
package ar.com.beltafen.go.ui.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ar.com.beltafen.go.data.db.ArticuloConRubro

internal class StockScreenItem(
    private val items: List<ArticuloConRubro>,
    private val vm: StockViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val art = items[i]
        FilaExistencia(art) { vm.elegir(art) }
    }
}
