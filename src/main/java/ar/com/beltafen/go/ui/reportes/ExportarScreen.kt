/*
 * Exports data to an Excel workbook: the user picks a period, ticks which sheets to include, then
 * saves or shares. ExportarViewModel is built from the app container and publishes estado. Saving
 * goes from the button, through the system create-document picker with a suggested name, to the
 * returned uri, which reaches model.guardar. Sharing calls compartir with the context. Messages
 * from the model show once as a snackbar and are then acknowledged with mensajeVisto.
 */
package ar.com.beltafen.go.ui.reportes

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.domain.ContenidoExportable
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.ChipFiltro
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/** Exportar a Excel: período, qué hojas llevar, y guardar o compartir la planilla. */
@Composable
fun ExportarScreen(onBack: () -> Unit) {
    val contexto = LocalContext.current
    val contenedor = getContenedor(contexto)
    // The factory's initializer runs only when the store holds no ExportarViewModel yet. Later
    // recompositions reuse the existing instance and its captured contenedor.
    val model: ExportarViewModel = viewModel(
        factory = viewModelFactory { initializer { ExportarViewModel(contenedor) } },
    )
    val estado by model.estado.collectAsStateWithLifecycle()
    // The snackbar host is remembered so that it survives recomposition, and it is handed to
    // PantallaBeltafen below.
    val mensajes = remember { SnackbarHostState() }
    // El selector del sistema devuelve null si el usuario cancela.
    val guardarComo = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    ) { destino -> if (destino != null) model.guardar(destino) }

    // Keyed on the message text: showSnackbar suspends until the snackbar closes, and only then
    // does mensajeVisto run.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            mensajes.showSnackbar(it)
            model.mensajeVisto()
        }
    }

    PantallaBeltafen(
        titulo = "Exportar a Excel",
        onAtras = onBack,
        snackbarHostState = mensajes,
    ) { relleno ->
        Column(
            Modifier.fillMaxSize().padding(relleno).verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Período", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A period chip is marked when it equals estado.periodo, and tapping it calls
                // onPeriodo.
                PeriodoReporte.entries.forEach { p ->
                    ChipFiltro(p.etiqueta, estado.periodo == p) { model.onPeriodo(p) }
                }
            }
            Text("Qué llevar", style = MaterialTheme.typography.titleMedium)
            // Both the whole row and its checkbox call alternar, so tapping anywhere on a row
            // toggles that sheet. Its checked state is membership in estado.elegidos.
            ContenidoExportable.entries.forEach { c ->
                Row(
                    Modifier.fillMaxWidth().clickable { model.alternar(c) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = c in estado.elegidos, onCheckedChange = { model.alternar(c) })
                    Column(Modifier.weight(1f)) {
                        Text(c.etiqueta, style = MaterialTheme.typography.bodyLarge)
                        Text(
                            c.detalle,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // Enabled only when idle and when at least one sheet is chosen. The picker opens with
            // nombreSugerido as the initial file name and the .xlsx MIME type, and guardar runs
            // only if a uri comes back.
            BotonGrande(
                texto = if (estado.trabajando) "Armando la planilla…" else "Guardar la planilla",
                enabled = !estado.trabajando && estado.elegidos.isNotEmpty(),
                onClick = { guardarComo.launch(model.nombreSugerido()) },
            )
            // Sharing follows the same enablement rule and passes the context to compartir.
            OutlinedButton(
                onClick = { model.compartir(contexto) },
                enabled = !estado.trabajando && estado.elegidos.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsExportarScreenKt.textoEnviar,
            )
            // The card only holds fixed text about the file format.
            Card(Modifier.fillMaxWidth(), content = ComposableSingletonsExportarScreenKt.aclaracionFormato)
        }
    }
}
