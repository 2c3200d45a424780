/*
 * Draws one row of a lazy list of articles, picking the article from items by index. The row shows
 * the description on up to two ellipsized lines, then the code, formatted stock and formatted
 * price, with an add icon at the end. A tap anywhere on the row passes that article to onElegir,
 * and a divider follows every row.
 */
package ar.com.beltafen.go.ui.reposicion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.entity.Articulo

/** Ítem de la lista de sugerencias del buscador: al tocarlo se elige el artículo. */
internal data class ListaSugerenciasItem(private val items: List<Articulo>, private val onElegir: (Articulo) -> Unit) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // index must lie within items, or the lookup throws.
    val articulo = items[index]
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .clickable { onElegir(articulo) }
        .padding(horizontal = 16.dp, vertical = 11.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The weighted column takes the width left beside the icon, so the icon stays visible.
      Column(Modifier.weight(1f)) {
        Text(articulo.descripcion, style = MaterialTheme.typography.bodyLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Text(
          "${articulo.codigo} · Stock ${Formatos.cantidad(articulo.stock)} · ${Formatos.moneda(articulo.precioCent)}",
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }
      Icon(Icons.Default.Add, contentDescription = "Agregar", tint = MaterialTheme.colorScheme.primary)
    }
    // Drawn after the row, so the last item also ends with a divider.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
  }
}
