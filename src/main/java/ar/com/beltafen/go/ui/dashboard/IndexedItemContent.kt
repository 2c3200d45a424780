/*
 * Draws one row of a lazy list as a card, given the item scope and the row index. It reads the
 * element at that index as an ArticuloVendido and lays out its position, description and quantity
 * side by side.
 */
package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.ArticuloVendido

// Tarjeta de un articulo vendido: posicion, descripcion y cantidad.
class IndexedItemContent(
    private val items: List<Any?>,
    private val colores: ColorScheme,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if the index is outside items or the element is not an ArticuloVendido.
        val vendido = items[i] as ArticuloVendido
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = colores.surface)) {
            Row(
                modifier = Modifier.padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The position is one-based and padded to two digits: index 0 shows "01" and index
                // 9 shows "10". padStart never truncates, so index 99 shows "100".
                Text(
                    text = (i + 1).toString().padStart(2, '0'),
                    color = colores.primary,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Weight 1f gives the description the leftover width, which keeps the quantity
                // visible at the right. Text longer than two lines ends in an ellipsis.
                Text(
                    text = vendido.descripcion,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The quantity always carries the " u." suffix after Formatos.cantidad formats it.
                Text(
                    text = "${Formatos.cantidad(vendido.cantidad)} u.",
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
