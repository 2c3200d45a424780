/*
 * Shows the sales history for a chosen range, with a summary card and a list of sales. The view
 * model is built from the app container taken from the context, and the screen redraws from its
 * collected estado. Range chips send the picked range to model.cargar, and all chip selection,
 * summary figures and list rows are read back from that state. Tapping a sale card hands its id to
 * onVerVenta, leaving navigation to the caller.
 */
package ar.com.beltafen.go.ui.venta

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.ChipFiltro
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

// Historial de ventas por rango, con resumen del período (total, operaciones y ganancia estimada).
// Cards tappeables para ver el detalle; las anuladas se muestran tachadas.

@Composable
fun VentasHistorialScreen(onAtras: () -> Unit, onVerVenta: (Long) -> Unit) {
    // The container comes from the current Context and is captured by the initializer below, which
    // runs only when this owner has no stored instance yet.
    val contenedor = LocalContext.current.getContenedor()
    val model: VentasHistorialViewModel = viewModel(factory = viewModelFactory { initializer { VentasHistorialViewModel(contenedor) } })
    // Collection pauses while the lifecycle is below STARTED, so the screen keeps the last state
    // it received until it becomes visible again.
    val state by model.estado.collectAsStateWithLifecycle()

    PantallaBeltafen(titulo = "Ventas", onAtras = onAtras) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.padding(horizontal = 14.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per RangoVentas entry, and it is highlighted by comparing with
                // state.rango, so the highlight follows the model's state rather than the tap
                // itself.
                RangoVentas.entries.forEach { r -> ChipFiltro(r.etiqueta, state.rango == r) { model.cargar(r) } }
            }
            Card(Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
                Column(Modifier.padding(14.dp)) {
                    FilaDato("Total vendido", Formatos.moneda(state.resumen.totalCent), destacado = true)
                    FilaDato("Operaciones", state.resumen.operaciones.toString())
                    // Both amounts are in cents, so total 150000 and cost 90000 show as 60000
                    // cents; a cost above the total gives a negative figure.
                    FilaDato("Ganancia estimada", Formatos.moneda(state.resumen.totalCent - state.resumen.costoCent))
                }
            }
            // The empty message is shown only once loading has finished, so an empty list while
            // loading shows the bare LazyColumn instead.
            if (state.ventas.isEmpty() && !state.cargando) {
                EstadoVacio("Sin ventas en este per\u00edodo")
            } else {
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keying by sale id keeps row identity across reloads, and Compose rejects
                    // duplicate keys, so ids in state.ventas must be unique.
                    items(state.ventas, key = { it.venta.id }) { item ->
                        val v = item.venta
                        // The whole card is the tap target and passes only the id, so the detail
                        // screen has to load the sale again.
                        Card(Modifier.fillMaxWidth().clickable { onVerVenta(v.id) }) {
                            Row(Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                                Column(Modifier.weight(1f)) {
                                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                        // The strike-through depends on an exact, case-sensitive
                                        // match of estado with "ANULADA", the same check used for
                                        // the total's colour.
                                        Text(
                                            v.numero,
                                            style = MaterialTheme.typography.titleSmall,
                                            textDecoration = if (v.estado == "ANULADA") TextDecoration.LineThrough else null,
                                        )
                                        // Marca IR si la venta está facturada.
                                        if (v.id in state.facturadas) MarcaFacturada()
                                    }
                                    Text(v.clienteNombre, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    // listOfNotNull drops medios when it is null, so a sale
                                    // without payment methods shows only the date, with no
                                    // dangling separator.
                                    Text(
                                        listOfNotNull(Fechas.visibleConHora(v.fecha), item.medios).joinToString(" \u00b7 "),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                                // A cancelled sale still shows its full total, but in the error
                                // colour instead of the normal colour.
                                Text(
                                    Formatos.moneda(v.totalCent),
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold,
                                    color = if (v.estado == "ANULADA") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Marca IR (facturada): Surface con esquinas redondeadas y colores primarios.
@Composable
private fun MarcaFacturada() {
    // Setting contentColor lets the inner Text pick up onPrimary without its own colour argument.
    Surface(
        color = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
        shape = RoundedCornerShape(4.dp),
    ) { Text("IR", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 4.dp)) }
}
