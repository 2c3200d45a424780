/*
 * Shows a filterable list of stock movements in a Compose screen backed by
 * MovimientosStockViewModel, which is built from the app container taken from the context. The
 * screen reloads once on entry, then reads everything from the model's state flow: the selected
 * type, the day range and the movement list. Chip taps call back into the model, which updates
 * that state and so recomposes the list. Each movement becomes a card whose content is built by
 * MovimientosStockCardContent.
 */
package ar.com.beltafen.go.ui.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.data.db.MovimientoStockListado
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock
import ar.com.beltafen.go.ui.comun.ChipFiltro
import ar.com.beltafen.go.ui.comun.EntornoUi
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.comun.TarjetaBeltafen
import ar.com.beltafen.go.ui.theme.OroMedio
import ar.com.beltafen.go.ui.theme.Texto3
import ar.com.beltafen.go.ui.theme.VerdeVivo

/** Días hacia atrás de los chips del filtro. */
private val DIAS = listOf(0, 7, 30, 90)

@Composable
fun MovimientosStockScreen(onAtras: () -> Unit) {
    // The factory only runs the first time this ViewModel is created for the owner, so a container
    // read on a later recomposition never reaches the model.
    val contenedor = LocalContext.current.getContenedor()
    val model: MovimientosStockViewModel = viewModel(
        factory = viewModelFactory { initializer { MovimientosStockViewModel(contenedor) } },
    )
    // The State object is kept as well as the delegated value because the day chips receive it
    // directly.
    val estadoVivo = model.estado.collectAsStateWithLifecycle()
    val estado by estadoVivo

    // With Unit as key, the reload runs once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { model.recargar() }

    PantallaBeltafen("Movimientos de stock", onAtras = onAtras) { relleno ->
        Column(Modifier.fillMaxSize().padding(relleno)) {
            LazyRow(
                Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item { ChipFiltro("Todos", estado.tipo.isEmpty()) { model.filtrarTipo("") } }
                // The state's tipo holds enum constant names, so each chip is selected by
                // comparing against tipo.name and sends that same name to filtrarTipo. There is
                // one chip per constant, in declaration order.
                items(TipoMovimientoStock.entries) { tipo ->
                    ChipFiltro(tipo.etiqueta, estado.tipo == tipo.name) { model.filtrarTipo(tipo.name) }
                }
            }
            LazyRow(
                Modifier.padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Zero days means from today on, so its chip reads "Hoy".
                items(DIAS.size, key = MovimientosStockChipsKey({ it }, DIAS)) { i ->
                    with(MovimientosStockChipItem(DIAS, model, estadoVivo)) { invoke(i) }
                }
            }

            // An empty list shows EstadoVacio in place of the LazyColumn.
            if (estado.movimientos.isEmpty()) {
                EstadoVacio("Sin movimientos en este período")
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying by id keeps each card's identity across reloads, and Compose requires
                    // these ids to be unique within the list.
                    items(estado.movimientos, key = { it.id }) { m ->
                        TarjetaBeltafen(
                            Modifier.fillMaxWidth(),
                            padding = 14.dp,
                            contenido = MovimientosStockCardContent(m),
                        )
                    }
                }
            }
        }
    }
}

/** Lo que muestra la tarjeta de un movimiento: tipo, artículo y cantidad. */
internal fun MovimientosStockCardContent(m: MovimientoStockListado): @Composable ColumnScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the text column take the leftover width, which pushes the quantity to the
        // right edge.
        Column(Modifier.weight(1f)) {
            // valueOf needs m.tipo to match a constant name exactly, and any other value throws
            // IllegalArgumentException.
            Text(
                TipoMovimientoStock.valueOf(m.tipo).etiqueta,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.W700,
            )
            // The listing carries no cost per movement: the line names the article moved.
            Text(
                "${m.codigo} · ${m.descripcion}",
                style = MaterialTheme.typography.labelMedium,
                color = Texto3,
            )
        }
        // Only the sign picks the color. For example, -5 is drawn in OroMedio, while 0 and 12 are
        // drawn in VerdeVivo. The number is formatted by EntornoUi.cantidad and followed by kg.
        Text(
            "${EntornoUi.cantidad(m.cantidad)} kg",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.W700,
            color = if (m.cantidad < 0) OroMedio else VerdeVivo,
        )
    }
}
