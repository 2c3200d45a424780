package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.ui.theme.ColoresDatos

// Builds the items of the dashboard panel's lazy list.
internal fun LazyListScope.contenidoPanelContent(
    diasRestantes: Int?,
    panel: EstadoPanel,
    alNavegar: (String) -> Unit,
    scheme: ColorScheme,
    analiticaSegura: Boolean,
    datos: ColoresDatos,
) {
    // The demo banner is added only while diasRestantes is non-null, and tapping it navigates to
    // "licencia".
    if (diasRestantes != null) {
        item {
            Card(
                onClick = { alNavegar("licencia") },
                colors = CardDefaults.cardColors(
                    containerColor = scheme.secondaryContainer,
                    contentColor = scheme.onSecondaryContainer,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        "Modo demo · " + Formatos.plural(diasRestantes, "día restante", "días restantes"),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Text(
                        "10 ventas/día · 10 clientes · 1000 artículos",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        "Activar y conservar mis datos →",
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }

    item {
        Column {
            Text(
                text = "Tu negocio, al día",
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = Fechas.diaVisible(Fechas.diaHoy()),
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurfaceVariant,
            )
        }
    }

    item { CabeceraOperativa(panel, analiticaSegura, panel.disenoInicio, alNavegar) }

    // The stock warning is added only when at least one of the two counts is positive; otherwise
    // the list has no item here.
    if (panel.stockBajo > 0 || panel.sinStock > 0) {
        item {
            Card(
                onClick = { alNavegar("stock") },
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = scheme.errorContainer,
                    contentColor = scheme.onErrorContainer,
                ),
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon is decorative: the text beside it carries the meaning, so it has no
                    // content description.
                    Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(22.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Revisá el stock", style = MaterialTheme.typography.titleSmall)
                        // Zero counts become null and listOfNotNull drops them, so sinStock = 2,
                        // stockBajo = 0 reads "2 sin stock", and 2 and 3 read "2 sin stock · 3
                        // bajo el mínimo". The card's guard keeps at least one part, so the text
                        // is never empty.
                        Text(
                            listOfNotNull(
                                "${panel.sinStock} sin stock".takeIf { panel.sinStock > 0 },
                                "${panel.stockBajo} bajo el mínimo".takeIf { panel.stockBajo > 0 },
                            ).joinToString(" · "),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Ver stock", modifier = Modifier.size(20.dp))
                }
            }
        }
    }

    // Items are emitted in display order, so reordering these calls reorders the panel.
    item {
        Encabezado(
            "Resumen de hoy",
            "Ver ventas",
            { alNavegar("ventas") },
        )
    }
    item { contenidoPanelItem5(analiticaSegura, panel, alNavegar, datos) }
    item { contenidoPanelItem6(analiticaSegura, panel, datos) }

    item {
        Encabezado(
            "Una mirada al mes",
            "Reportes",
            { alNavegar("reportes") },
        )
    }
    item { contenidoPanelItem8(analiticaSegura, panel, alNavegar, datos) }
    item { HorizontalDivider() }

    item { contenidoPanelItem9(analiticaSegura, alNavegar, panel) }

    // The heading and its rows are added together, so an empty list leaves no orphan title.
    if (panel.masVendidos.isNotEmpty()) {
        item {
            Text("Más vendidos", style = MaterialTheme.typography.titleMedium)
        }
        itemsIndexed(
            items = panel.masVendidos,
        ) { i, prod ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The rank is 1-based (index 0 shows "1"), and its fixed 28dp width keeps product
                // names aligned across rows.
                Text(
                    text = "${i + 1}",
                    style = MaterialTheme.typography.labelLarge,
                    color = scheme.primary,
                    modifier = Modifier.width(28.dp),
                )
                // A null product name falls back to "Producto". weight(1f) with a single
                // ellipsized line gives the name only the leftover width, so the quantity text
                // always stays visible.
                Text(
                    text = prod.producto ?: "Producto",
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = "${prod.cantidadVendida.formatear()}u",
                    style = MaterialTheme.typography.labelMedium,
                    color = scheme.onSurfaceVariant,
                )
            }
        }
    }
}
