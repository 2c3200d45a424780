package ar.com.beltafen.go.ui.stock

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ar.com.beltafen.go.data.db.MovimientoStockListado

/**
 * Lambda del `item { ... }` principal: muestra en una [Card] a todo el ancho
 * el [MovimientosStockCardContent] del movimiento del índice.
 */
internal class MovimientosStockCardItem(
    private val items: List<MovimientoStockListado>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items. The content is built again on every recomposition
        // because nothing remembers it.
        Card(
            modifier = Modifier.fillMaxWidth(),
            content = MovimientosStockCardContent(items[index]),
        )
    }
}
