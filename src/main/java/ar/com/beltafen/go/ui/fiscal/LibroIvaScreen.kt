/*
 * Renders one month's sales VAT book from the view model's state flow and lets the user save or
 * send it as an IVA Digital zip or an Excel sheet. The screen keeps no data of its own: it reads
 * estado, and it forwards each tap to the view model (month navigation, AmbienteArca chips, save
 * and send buttons). A save first opens the system create-document picker and passes the chosen
 * Uri to the view model. A message in estado.mensaje is shown once as a snackbar and then
 * acknowledged. The body shows a loading indicator, an empty-month text, or the summary with the
 * export actions, depending on cargando, libro and hayDatos.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.domain.fiscal.AmbienteArca
import ar.com.beltafen.go.ui.comun.Cargando
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.comun.vmBeltafen

/**
 * Libro de IVA ventas de un mes: el resumen, y los archivos de IVA Digital (.zip) y la
 * planilla Excel, para guardar o mandar.
 */
@Composable
fun LibroIvaScreen(onBack: () -> Unit) {
    val contexto = LocalContext.current
    val vm = vmBeltafen { LibroIvaViewModel(it) }
    // Collection is lifecycle-aware, so it pauses while the screen is stopped, and every new state
    // recomposes the whole body.
    val estado by vm.estado.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition; it goes to PantallaBeltafen and is fed
    // only by the LaunchedEffect below.
    val hojaMensajes = remember { SnackbarHostState() }

    // The picker is launched later with the suggested name from nombreIvaDigital; a null Uri means
    // the user cancelled, so nothing is written.
    val guardarZip = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let { vm.guardarIvaDigital(it) }
    }
    // Same flow for the spreadsheet, with the OpenXML .xlsx MIME type and the name from
    // nombrePlanilla.
    val guardarExcel = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    ) { uri ->
        uri?.let { vm.guardarPlanilla(it) }
    }

    // Keyed on the message text: showSnackbar suspends until the snackbar is dismissed or times
    // out, and only then does mensajeVisto run. Clearing the message then restarts the effect with
    // null, which shows nothing. If a different message arrives while one is showing, the running
    // effect is cancelled, so mensajeVisto is not called for the old one.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            hojaMensajes.showSnackbar(it)
            vm.mensajeVisto()
        }
    }

    // The subtitle is the label of the selected environment, so it changes when another chip is
    // picked.
    PantallaBeltafen(
        titulo = "Libro de IVA ventas",
        subtitulo = estado.ambiente.etiqueta,
        onAtras = onBack,
        snackbarHostState = hojaMensajes,
    ) { relleno ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(relleno)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Month navigator: going back is always enabled, while going forward is allowed only
            // while hayMesSiguiente is true.
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = vm::mesAnterior, content = ComposableSingletonsLibroIvaScreen.iconoMesAnterior)
                Text(
                    estado.etiquetaMes,
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
                IconButton(
                    onClick = vm::mesSiguiente,
                    enabled = estado.hayMesSiguiente,
                    content = ComposableSingletonsLibroIvaScreen.iconoMesSiguiente,
                )
            }
            // One chip per AmbienteArca entry; only the chip equal to estado.ambiente shows as
            // selected, and a tap asks the view model to switch.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                AmbienteArca.entries.forEach { ambiente ->
                    FilterChip(
                        selected = estado.ambiente == ambiente,
                        onClick = { vm.cambiarAmbiente(ambiente) },
                        label = { Text(ambiente.etiqueta) },
                    )
                }
            }
            // This is only a warning: the export buttons below do not check cuitCargado and stay
            // enabled.
            if (!estado.cuitCargado) {
                Text(
                    "Falta el CUIT del comercio en Configuración: los archivos lo necesitan.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The same trabajando flag disables all four export buttons, so a second export cannot
            // be started from here while one is running.
            if (estado.trabajando) LinearProgressIndicator(Modifier.fillMaxWidth())

            val libro = estado.libro
            // Branch order matters: the spinner appears only while there is no book yet, so a
            // reload with an earlier book still present keeps that book on screen. A null book and
            // a book with hayDatos false both fall to the empty-month text.
            when {
                estado.cargando && libro == null -> Cargando(Modifier.fillMaxWidth())
                // Both labels are lowercased to fit inside the sentence.
                libro == null || !estado.hayDatos -> Text(
                    "No hay comprobantes de ${estado.ambiente.etiqueta.lowercase()} en ${estado.etiquetaMes.lowercase()}.",
                )
                else -> {
                    // All amounts are in cents and are turned into currency text by
                    // Formatos.moneda.
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp)) {
                            FilaDato("Facturas", libro.facturas.toString())
                            FilaDato("Notas de crédito", libro.notasCredito.toString())
                            HorizontalDivider(Modifier.padding(vertical = 6.dp))
                            FilaDato("Neto gravado", Formatos.moneda(libro.netoGravadoCent))
                            // One row per rate group in porAlicuota, printed before the overall
                            // IVA row.
                            libro.porAlicuota.forEach { a ->
                                FilaDato("IVA ${a.etiqueta}", Formatos.moneda(a.ivaCent))
                            }
                            FilaDato("IVA", Formatos.moneda(libro.ivaCent))
                            // Exempt and non-taxed rows are hidden only when exactly zero, so a
                            // negative amount is still listed.
                            if (libro.exentoCent != 0L) FilaDato("Exento", Formatos.moneda(libro.exentoCent))
                            if (libro.noGravadoCent != 0L) FilaDato("No gravado", Formatos.moneda(libro.noGravadoCent))
                            HorizontalDivider(Modifier.padding(vertical = 6.dp))
                            FilaDato("Total facturado", Formatos.moneda(libro.totalCent), destacado = true)
                        }
                    }
                    // Lists the visible numbers of the flagged vouchers; for example, two entries
                    // give "Hay 2 comprobantes … : X, Y".
                    if (libro.inconsistentes.isNotEmpty()) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
                        ) {
                            Text(
                                "Hay ${libro.inconsistentes.size} comprobantes cuyos importes no cierran: " +
                                    libro.inconsistentes.joinToString(", ") { it.comprobante.numeroVisible },
                                modifier = Modifier.padding(14.dp),
                            )
                        }
                    }

                    Text("IVA Digital", style = MaterialTheme.typography.titleSmall)
                    OutlinedCard(
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsLibroIvaScreen.textoAyudaIvaDigital,
                    )
                    // The suggested file name is requested at tap time, not at composition.
                    Button(
                        onClick = { guardarZip.launch(vm.nombreIvaDigital()) },
                        enabled = !estado.trabajando,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Guardar el .zip") }
                    // Sending needs a Context, taken from LocalContext at the top, and skips the
                    // save picker altogether.
                    OutlinedButton(
                        onClick = { vm.enviarIvaDigital(contexto) },
                        enabled = !estado.trabajando,
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsLibroIvaScreen.textoEnviarAlContador,
                    )

                    Text("Planilla", style = MaterialTheme.typography.titleSmall)
                    OutlinedCard(
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsLibroIvaScreen.textoAyudaPlanilla,
                    )
                    // Same as the zip save, with the spreadsheet launcher and its own suggested
                    // name.
                    Button(
                        onClick = { guardarExcel.launch(vm.nombrePlanilla()) },
                        enabled = !estado.trabajando,
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsLibroIvaScreen.textoGuardarLibroEnExcel,
                    )
                    // Sends the spreadsheet with the same Context and does not open the picker.
                    OutlinedButton(
                        onClick = { vm.enviarPlanilla(contexto) },
                        enabled = !estado.trabajando,
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsLibroIvaScreen.textoEnviarLibroEnExcel,
                    )
                }
            }
        }
    }
}
