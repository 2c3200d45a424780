/*
 * Shows one stored fiscal voucher, chosen by comprobanteId, through a ComprobanteFiscalViewModel
 * whose estado flow feeds the whole screen: the loading flag, the voucher, its VAT rates, the
 * credit notes issued against it and the amount already credited. User actions go back to the view
 * model: PDF, share, WhatsApp and issuing a credit note. One-shot results return as estado fields,
 * which two LaunchedEffect blocks consume and then clear through mensajeVisto and
 * notaCreditoVista. The credit note dialog is local state of this composable; it takes the
 * remaining balance from estado and passes motivo and amount to emitirNotaCredito.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.domain.fiscal.AmbienteArca
import ar.com.beltafen.go.domain.fiscal.Cuit
import ar.com.beltafen.go.domain.fiscal.TipoComprobanteArca
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.Cargando
import ar.com.beltafen.go.ui.comun.CampoImporte
import ar.com.beltafen.go.ui.comun.CampoTexto
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * Un comprobante fiscal ya emitido: sus datos, la autorización de ARCA, sus importes y sus
 * acciones. Para una nota de crédito, muestra a qué comprobante corrige.
 */
@Composable
fun ComprobanteFiscalScreen(
    comprobanteId: Long,
    onAtras: () -> Unit,
    /** Abre otro comprobante (la nota de crédito ↔ el original que corrige). */
    onVerComprobante: (Long) -> Unit
) {
    val context = LocalContext.current
    val contenedor = getContenedor(context)
    // viewModel() calls the factory lambda only when it finds no stored instance for this owner,
    // so comprobanteId and contenedor are read once, when the view model is created.
    val vm: ComprobanteFiscalViewModel = viewModel(
        factory = viewModelFactory { initializer { ComprobanteFiscalViewModel(contenedor, comprobanteId) } }
    )
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so state
    // changes made in the background show up when the screen is visible again.
    val estado by vm.estado.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Whether the credit note dialog is open; it uses remember, not rememberSaveable, so it
    // survives recomposition but not a configuration change.
    var mostrarDialogo by remember { mutableStateOf(false) }

    // The effect is keyed on the message text, so a new message restarts it and cancels any
    // snackbar still showing. showSnackbar suspends until the snackbar is dismissed or times out,
    // so mensajeVisto clears the message only after it has been shown.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let { msg ->
            snackbar.showSnackbar(msg)
            vm.mensajeVisto()
        }
    }

    // Recién emitida una nota de crédito, se abre para mostrarla.
    LaunchedEffect(estado.notaCreditoEmitidaId) {
        // The id is cleared before navigating; if it stayed set, coming back to this screen would
        // run the effect again and reopen the same credit note.
        estado.notaCreditoEmitidaId?.let { notaCreditoId ->
            vm.notaCreditoVista()
            onVerComprobante(notaCreditoId)
        }
    }

    // While the voucher is null, for example during loading, the title falls back to "Comprobante"
    // and there is no subtitle.
    PantallaBeltafen(
        titulo = estado.comprobante?.tipoNombre ?: "Comprobante",
        subtitulo = estado.comprobante?.numeroVisible,
        onAtras = onAtras,
        snackbarHostState = snackbar
    ) { relleno ->
        val comprobante = estado.comprobante
        // The order of the branches matters: cargando is checked first, so a voucher that is still
        // null during loading shows the spinner instead of the "does not exist" text.
        when {
            estado.cargando -> Cargando(Modifier.padding(relleno))
            comprobante == null -> Text(
                "El comprobante no existe.",
                modifier = Modifier.padding(relleno).padding(20.dp)
            )
            else -> {
                val arcaComprobante = AmbienteArca.de(comprobante.ambiente)
                // The test environment takes priority over the credit note color, so a credit note
                // issued in testing gets secondaryContainer, not errorContainer.
                val fondoCabecera = when {
                    !arcaComprobante.esProduccion -> MaterialTheme.colorScheme.secondaryContainer
                    comprobante.esNotaCredito -> MaterialTheme.colorScheme.errorContainer
                    else -> MaterialTheme.colorScheme.tertiaryContainer
                }
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(relleno)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = fondoCabecera)) {
                        Column(Modifier.padding(16.dp)) {
                            // The header repeats the total, which the Importes card also shows at
                            // the bottom of its breakdown.
                            Text(comprobante.tipoNombre.uppercase(), style = MaterialTheme.typography.labelLarge)
                            Text(
                                Formatos.moneda(comprobante.totalCent),
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.displaySmall
                            )
                            Text("${comprobante.numeroVisible} · ${Fechas.visibleConHora(comprobante.fecha)}")
                            Text(comprobante.clienteNombre)
                            // Any voucher whose environment is not production gets this warning,
                            // so a test voucher cannot be taken for a real one.
                            if (!arcaComprobante.esProduccion) {
                                Spacer(Modifier.padding(vertical = 3.dp))
                                Text(
                                    "Comprobante de prueba: no tiene valor fiscal.",
                                    style = MaterialTheme.typography.bodySmall,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp)) {
                            Text("Autorización de ARCA", style = MaterialTheme.typography.titleSmall)
                            Spacer(Modifier.padding(vertical = 2.dp))
                            FilaDato("CAE", comprobante.cae, destacado = true)
                            // The expiry row appears only when caeVencimiento is set;
                            // fechaArcaVisible reorders an 8-character value into day/month/year
                            // and shows any other length as it is.
                            comprobante.caeVencimiento?.let { FilaDato("Vence el", fechaArcaVisible(it)) }
                            FilaDato("CUIT emisor", Cuit.visible(comprobante.cuitEmisor))
                            // The point of sale is left-padded with zeros to five characters, so 3
                            // becomes "00003"; padStart leaves a value that already has five or
                            // more digits unchanged.
                            FilaDato("Punto de venta", comprobante.puntoVenta.toString().padStart(5, '0'))
                        }
                    }

                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp)) {
                            Text("Importes", style = MaterialTheme.typography.titleSmall)
                            Spacer(Modifier.padding(vertical = 2.dp))
                            // Rows are hidden only when the amount is exactly zero. A voucher with
                            // only an exempt amount shows Exento, then one IVA row per rate, then
                            // the divider and TOTAL.
                            if (comprobante.netoCent != 0L) FilaDato("Neto gravado", Formatos.moneda(comprobante.netoCent))
                            if (comprobante.noGravadoCent != 0L) FilaDato("No gravado", Formatos.moneda(comprobante.noGravadoCent))
                            if (comprobante.exentoCent != 0L) FilaDato("Exento", Formatos.moneda(comprobante.exentoCent))
                            // There is one row per rate in estado.alicuotas. The percentage is
                            // formatted with Formatos.cantidad, so fractional rates keep their
                            // decimals.
                            estado.alicuotas.forEach { alicuota ->
                                FilaDato("IVA ${Formatos.cantidad(alicuota.porcentaje)} %", Formatos.moneda(alicuota.ivaCent))
                            }
                            HorizontalDivider(Modifier.padding(vertical = 8.dp))
                            FilaDato("TOTAL", Formatos.moneda(comprobante.totalCent), destacado = true)
                        }
                    }

                    // Una nota de crédito muestra el comprobante al que corrige.
                    if (comprobante.esNotaCredito && comprobante.asociadoNumero != null) {
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(14.dp)) {
                                Text("Corrige a", style = MaterialTheme.typography.titleSmall)
                                // A null asociadoTipo is passed to TipoComprobanteArca.de as 0;
                                // when that returns null, the label falls back to the word
                                // "Comprobante" before the number.
                                val tipoAsociado = TipoComprobanteArca.de(comprobante.asociadoTipo ?: 0)
                                Text("${tipoAsociado?.etiqueta ?: "Comprobante"} ${comprobante.asociadoNumero}")
                                if (!comprobante.motivo.isNullOrBlank()) {
                                    Text(
                                        "Motivo: ${comprobante.motivo}",
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                                // The number can be shown without a link: the button to open the
                                // original appears only when asociadoId is known.
                                comprobante.asociadoId?.let { anterior ->
                                    TextButton(
                                        onClick = { onVerComprobante(anterior) },
                                        content = ComposableSingletonsComprobanteFiscalScreen.textoVerComprobanteOriginal,
                                    )
                                }
                            }
                        }
                    }

                    // Un comprobante con notas de crédito muestra cuánto se acreditó y enlaza a cada nota.
                    if (estado.notasCredito.isNotEmpty()) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                        ) {
                            Column(Modifier.padding(14.dp)) {
                                // Because the test is >=, credits equal to or above the total
                                // count as fully cancelled. With a total of 10000 cents and 4000
                                // credited, the card reads "Acreditado en parte" and "Acreditado …
                                // de …" with both amounts.
                                val cancelado = estado.acreditadoCent >= comprobante.totalCent
                                Text(
                                    if (cancelado) "Cancelado con nota de crédito" else "Acreditado en parte",
                                    style = MaterialTheme.typography.titleSmall
                                )
                                Text(
                                    "Acreditado ${Formatos.moneda(estado.acreditadoCent)} de " +
                                        Formatos.moneda(comprobante.totalCent)
                                )
                                // Each credit note becomes a link that opens it through the same
                                // onVerComprobante callback used for the original.
                                estado.notasCredito.forEach { nota ->
                                    TextButton(onClick = { onVerComprobante(nota.id) }) {
                                        Text(
                                            "${nota.tipoNombre} ${nota.numeroVisible} · " +
                                                Formatos.moneda(nota.totalCent)
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // The observations card appears only when mensajesArca is non-null and
                    // contains something other than whitespace.
                    comprobante.mensajesArca?.takeIf { it.isNotBlank() }?.let { mensajes ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
                        ) {
                            Column(Modifier.padding(14.dp)) {
                                Text("Observaciones de ARCA", style = MaterialTheme.typography.titleSmall)
                                Text(mensajes, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }

                    // Both buttons have weight 1f, so they share the row width equally whatever
                    // their labels are.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        OutlinedButton(onClick = { vm.verPdf(context) }, modifier = Modifier.weight(1f), content = ComposableSingletonsComprobanteFiscalScreen.iconoYTextoVerPdf)
                        OutlinedButton(onClick = { vm.compartir(context) }, modifier = Modifier.weight(1f), content = ComposableSingletonsComprobanteFiscalScreen.iconoYTextoCompartir)
                    }
                    BotonGrande(
                        texto = "Enviar por WhatsApp",
                        color = MaterialTheme.colorScheme.tertiary
                    ) { vm.whatsApp(context) }

                    // Mientras quede saldo por acreditar, se puede hacer una nota de crédito.
                    if (!comprobante.esNotaCredito && estado.acreditadoCent < comprobante.totalCent) {
                        OutlinedButton(
                            onClick = { mostrarDialogo = true },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !estado.trabajando
                        ) {
                            Text(
                                if (estado.trabajando) "Emitiendo…" else "Hacer nota de crédito",
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                }
            }
        }
    }

    if (mostrarDialogo) {
        // The !! depends on the dialog being opened only from the credit note button, which is
        // drawn only in the branch where the voucher is non-null.
        val comprobante = estado.comprobante!!
        // The amount still available for credit; a total of 10000 cents with 4000 already credited
        // leaves 6000.
        val disponible = comprobante.totalCent - estado.acreditadoCent
        DialogoNotaCredito(
            comprobante = comprobante,
            disponibleCent = disponible,
            onCancelar = { mostrarDialogo = false },
            onEmitir = { motivo, importeCent ->
                mostrarDialogo = false
                vm.emitirNotaCredito(motivo, importeCent)
            }
        )
    }
}

/**
 * El motivo y —si es parcial— el importe. Por el total no hace falta tipear nada: se acredita lo que
 * falta.
 */
@Composable
private fun DialogoNotaCredito(
    comprobante: ComprobanteFiscal,
    disponibleCent: Long,
    onCancelar: () -> Unit,
    onEmitir: (motivo: String, importeCent: Long?) -> Unit
) {
    var motivo by remember { mutableStateOf("") }
    var porTotal by remember { mutableStateOf(true) }
    // The partial amount starts as the whole available balance, so switching to "Por una parte"
    // starts at the maximum. The remember has no key, so a later change to disponibleCent does not
    // reset this text.
    var importeTexto by remember { mutableStateOf(Formatos.importe(disponibleCent)) }
    // The typed text is parsed again on every recomposition; a null result, text that does not
    // parse, makes a partial credit invalid.
    val importeCent = Dinero.parsear(importeTexto)
    // A credit for the total is always valid. A partial one needs 0 < amount <= available: with
    // 6000 available, 6000 is accepted, while 6001, 0 and text that does not parse are rejected.
    val valido = porTotal || (importeCent != null && importeCent > 0 && importeCent <= disponibleCent)
    // On confirm, motivo is trimmed and replaced by "Nota de crédito" if blank. A credit for the
    // total sends a null amount, which leaves the amount to emitirNotaCredito. Dismissing the
    // dialog or pressing cancel only closes it.
    AlertDialog(
        onDismissRequest = onCancelar,
        title = ComposableSingletonsComprobanteFiscalScreen.textoNotaDeCredito,
        text = {
            Column(Modifier.imePadding()) {
                // The text states that the credit note only affects the voucher; undoing the sale
                // itself, with stock and cash, is done from the sale.
                Text(
                    "Cancela total o parcialmente la ${comprobante.tipoNombre} ${comprobante.numeroVisible}. " +
                        "No devuelve el stock ni toca la caja: si además hay que revertir" +
                        " la venta, anulala desde la venta.",
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.padding(vertical = 6.dp))
                CampoTexto(
                    valor = motivo,
                    onValorCambio = { motivo = it },
                    etiqueta = "Motivo",
                    placeholder = "Por ejemplo: devolución de mercadería"
                )
                Spacer(Modifier.padding(vertical = 4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The two buttons work as a toggle between total and partial credit; bold
                    // marks the one selected.
                    TextButton(onClick = { porTotal = true }) {
                        Text("Por el total", fontWeight = if (porTotal) FontWeight.Bold else FontWeight.Normal)
                    }
                    TextButton(onClick = { porTotal = false }) {
                        Text("Por una parte", fontWeight = if (!porTotal) FontWeight.Bold else FontWeight.Normal)
                    }
                }
                // In total mode the amount field is hidden and the full available balance is shown
                // as the amount to credit.
                if (porTotal) {
                    Text(
                        "Se acredita ${Formatos.moneda(disponibleCent)}.",
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    // Edits go straight into importeTexto, which recomputes importeCent and valido
                    // on the next recomposition.
                    CampoImporte(
                        valor = importeTexto,
                        onValorCambio = { importeTexto = it },
                        etiqueta = "Importe a acreditar",
                        teclado = KeyboardType.Decimal,
                        prefijo = "$ "
                    )
                    // The limit hint turns to the error color whenever valido is false, at the
                    // same moment the confirm button is disabled.
                    Text(
                        "Hasta ${Formatos.moneda(disponibleCent)}.",
                        style = MaterialTheme.typography.bodySmall,
                        color = if (valido) MaterialTheme.colorScheme.onSurfaceVariant
                        else MaterialTheme.colorScheme.error
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onEmitir(
                        motivo.trim().ifBlank { "Nota de crédito" },
                        if (porTotal) null else importeCent
                    )
                },
                enabled = valido
            ) { Text("Emitir nota de crédito") }
        },
        dismissButton = {
            TextButton(onClick = onCancelar, content = ComposableSingletonsComprobanteFiscalScreen.textoCancelar)
        }
    )
}

/** La fecha que devuelve ARCA viene AAAAMMDD; se muestra como DD/MM/AAAA. */
private fun fechaArcaVisible(fecha: String): String =
    if (fecha.length == 8) "${fecha.substring(6, 8)}/${fecha.substring(4, 6)}/${fecha.substring(0, 4)}"
    else fecha
