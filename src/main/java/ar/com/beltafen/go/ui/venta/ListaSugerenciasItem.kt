/*
 * Renders a scrollable list of Articulo suggestions, one tappable row each, with the description,
 * the formatted price and, when mostrarStock is true, the stock. Tapping anywhere on a row hands
 * that article to onElegir. The caller owns both the list and the flag, and the composable keeps
 * no state of its own.
 */
package ar.com.beltafen.go.ui.venta

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.entity.Articulo

@Composable
internal fun ListaSugerencias(items: List<Articulo>, onElegir: (Articulo) -> Unit, mostrarStock: Boolean) {
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // Keying rows by id keeps each row tied to its article when the list changes or reorders.
        // Duplicate ids in items make the lazy list throw at runtime.
        items(items, key = { it.id }) { art ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onElegir(art) }
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives this column all the width the icon leaves, so long text wraps
                // beside the icon instead of pushing it off.
                Column(modifier = Modifier.weight(1f)) {
                    Text(art.descripcion, style = MaterialTheme.typography.bodyLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        Text(Formatos.moneda(art.precioCent), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                        if (mostrarStock) {
                            // Zero or negative stock is drawn in the error color. For example,
                            // stock 0 or -2 is highlighted, while 1 is not.
                            Text(
                                "Stock ${Formatos.cantidad(art.stock)}",
                                color = if (art.stock <= 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                // The icon has no click handler of its own, so taps on it reach the row's
                // clickable.
                Icon(Icons.Default.Add, contentDescription = "Agregar", tint = MaterialTheme.colorScheme.primary)
            }
            // The divider sits inside each item, so one also follows the last row.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}
