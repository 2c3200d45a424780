/*
 * Lists the issued fiscal receipts for one period and one ARCA environment, with totals and a way
 * to open each one. State comes from ComprobantesFiscalesViewModel through estado. Tapping a chip
 * calls cambiarRango or cambiarAmbiente, and the view model then emits a new estado that redraws
 * the screen. The body shows loading first, then an empty notice, then the list. Tapping a row
 * hands only the receipt's id to onAbrir.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.domain.fiscal.AmbienteArca
import ar.com.beltafen.go.ui.comun.Cargando
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.comun.vmBeltafen

/** Los comprobantes fiscales emitidos, por período y ambiente; tocar uno lo abre. */
@Composable
fun ComprobantesFiscalesScreen(
    onBack: () -> Unit,
    onAbrir: (Long) -> Unit,
) {
    val vm = vmBeltafen { ComprobantesFiscalesViewModel(it) }
    // collectAsStateWithLifecycle collects only while the screen is at least started, and each new
    // estado recomposes everything below.
    val estado by vm.estado.collectAsStateWithLifecycle()

    PantallaBeltafen(
        titulo = "Comprobantes emitidos",
        subtitulo = estado.ambiente.etiqueta,
        onAtras = onBack,
    ) { relleno ->
        Column(Modifier.fillMaxSize().padding(relleno)) {
            // Period chips and environment chips share one row, which scrolls sideways so that
            // neither group is cut off on narrow screens.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A chip is selected when it equals estado.rango, so the highlight always follows
                // the view model and not the last tap.
                RangoComprobantes.entries.forEach { rango ->
                    FilterChip(
                        selected = estado.rango == rango,
                        onClick = { vm.cambiarRango(rango) },
                        label = { Text(rango.etiqueta) },
                    )
                }
                AmbienteArca.entries.forEach { ambiente ->
                    FilterChip(
                        selected = estado.ambiente == ambiente,
                        onClick = { vm.cambiarAmbiente(ambiente) },
                        label = { Text(ambiente.etiqueta) },
                    )
                }
            }
            when {
                // Loading is tested before emptiness, so the spinner shows instead of the "no
                // receipts" text while the list is still empty during a load.
                estado.cargando -> Cargando(Modifier.fillMaxSize())
                // The message names the selected environment in lower case, taken from its
                // etiqueta.
                estado.comprobantes.isEmpty() -> Text(
                    "No hay comprobantes de ${estado.ambiente.etiqueta.lowercase()} en ese período.",
                    modifier = Modifier.padding(20.dp),
                )
                else -> {
                    // Summary row: the count takes the remaining width through weight(1f), which
                    // pushes the total to the right edge.
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                        Text(
                            Formatos.plural(estado.comprobantes.size, "comprobante", "comprobantes"),
                            modifier = Modifier.weight(1f),
                        )
                        // totalFacturado comes already computed from the view model; this line
                        // only formats it.
                        Text(
                            "Total ${Formatos.moneda(estado.totalFacturado)}",
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    HorizontalDivider()
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Keying by id keeps each row tied to its receipt when the list changes.
                        // The ids must be unique, because LazyColumn throws on a repeated key.
                        items(estado.comprobantes, key = { it.id }) { c ->
                            ListItem(
                                modifier = Modifier.clickable { onAbrir(c.id) },
                                headlineContent = { Text("${c.tipoNombre} ${c.numeroVisible}") },
                                supportingContent = {
                                    Text("${Fechas.visible(c.fecha)} · ${c.clienteNombre}")
                                },
                                trailingContent = {
                                    // Las notas de crédito restan.
                                    Text(
                                        Formatos.moneda(if (c.esNotaCredito) -c.totalCent else c.totalCent),
                                        fontWeight = FontWeight.Bold,
                                        color = if (c.esNotaCredito) MaterialTheme.colorScheme.error
                                        else MaterialTheme.colorScheme.onSurface,
                                    )
                                },
                            )
                            // A divider follows each row. For example, a credit note with
                            // totalCent 12500 is formatted as -12500 and drawn in the error color.
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }
}
