/*
 * Sets up electronic invoicing: the issuer's fiscal data, the ARCA environment, the certificate,
 * and a connection test. Everything is read from FacturacionViewModel's estado. Field edits go
 * through vm.editar as copy transforms of config, and the Guardar button calls guardar separately.
 * Loading a certificate takes several steps: a document picker hands the uri to the view model,
 * which may set estado.paso to a pending step. The dialogs at the end then ask for the key file or
 * a password until paso is null. View-model messages appear once as a snackbar and are then
 * acknowledged.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.domain.fiscal.AmbienteArca
import ar.com.beltafen.go.domain.fiscal.CondicionIvaEmisor
import ar.com.beltafen.go.domain.fiscal.Cuit
import ar.com.beltafen.go.ui.comun.Cargando
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.comun.vmBeltafen

/**
 * Configuración de la facturación electrónica: datos fiscales, ambiente, certificado de ARCA
 * (el .crt y después la .key, o un .p12 con su contraseña) y la prueba de conexión.
 */
@Composable
fun FacturacionScreen(
    onBack: () -> Unit,
    onComprobantes: () -> Unit,
    onLibroIva: () -> Unit,
) {
    // The context is passed along with each picked uri to elegirCertificado and elegirClave.
    val contexto = LocalContext.current
    // This lambda builds the view model for vmBeltafen; collecting its estado below drives every
    // part of the screen.
    val vm = vmBeltafen { FacturacionViewModel(it) }
    val estado by vm.estado.collectAsStateWithLifecycle()
    // The snackbar host is remembered so that it survives recomposition, and it is handed to
    // PantallaBeltafen to display messages.
    val hojaMensajes = remember { SnackbarHostState() }
    // This flag only controls the remove-certificate confirmation. It is plain remember state, so
    // it resets if the activity is recreated.
    var confirmarQuitar by remember { mutableStateOf(false) }

    // El tipo de archivo lo reconoce el ViewModel por su contenido, así que se aceptan todos.
    val elegirCertificado = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { vm.elegirCertificado(contexto, it) }
    }
    // This second launcher is used only from the FaltaLaClave dialog to pick the private key after
    // the certificate.
    val elegirClave = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { vm.elegirClave(contexto, it) }
    }

    // Keyed on the message, so the effect restarts only when the text changes. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is mensajeVisto called.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            hojaMensajes.showSnackbar(it)
            vm.mensajeVisto()
        }
    }

    PantallaBeltafen(
        titulo = "Facturación electrónica",
        subtitulo = "ARCA",
        onAtras = onBack,
        snackbarHostState = hojaMensajes,
    ) { relleno ->
        val config = estado.config
        // While cargando is true, only the spinner is drawn and none of config is shown.
        if (estado.cargando) Cargando(Modifier.padding(relleno)) else Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(relleno)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Emitir facturas electrónicas",
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.weight(1f),
                        )
                        // The switch edits habilitado through editar, like every field in this
                        // card.
                        Switch(
                            checked = config.habilitado,
                            onCheckedChange = { valor -> vm.editar { it.copy(habilitado = valor) } },
                        )
                    }
                    // The business CUIT is read-only here and comes from estado. When it is blank,
                    // the row tells the user to fill it in under Configuración.
                    FilaDato(
                        "CUIT del comercio",
                        if (estado.cuitComercio.isBlank()) "Falta cargarlo en Configuración"
                        else Cuit.visible(estado.cuitComercio),
                    )
                    // The warning needs a non-blank CUIT, so a missing CUIT shows only the hint
                    // above and not both messages.
                    if (estado.cuitComercio.isNotBlank() && !estado.cuitValido) {
                        Text(
                            "El CUIT del comercio no es válido: revisá el dígito verificador en Configuración.",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Text("Condición frente al IVA", style = MaterialTheme.typography.labelLarge)
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One chip per IVA condition entry. The selected chip is the one equal to
                        // config.condicionIva.
                        CondicionIvaEmisor.entries.forEach { condicion ->
                            FilterChip(
                                selected = config.condicionIva == condicion,
                                onClick = { vm.editar { it.copy(condicionIva = condicion) } },
                                label = { Text(condicion.etiqueta) },
                            )
                        }
                    }
                    // A point of sale of 0 means unset and shows an empty field. Input keeps only
                    // digits, then the first five, then parses them. For example, "00a12" becomes
                    // "0012", which is 12, and "123456" becomes 12345. A cleared field gives null,
                    // which is stored as 0.
                    OutlinedTextField(
                        value = if (config.puntoVenta > 0) config.puntoVenta.toString() else "",
                        onValueChange = { texto ->
                            val numero = texto.filter { it.isDigit() }.take(5).toIntOrNull() ?: 0
                            vm.editar { it.copy(puntoVenta = numero) }
                        },
                        label = { Text("Punto de venta") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = config.razonSocial,
                        onValueChange = { texto -> vm.editar { it.copy(razonSocial = texto) } },
                        label = { Text("Razón social") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = config.inicioActividades,
                        onValueChange = { texto -> vm.editar { it.copy(inicioActividades = texto) } },
                        label = { Text("Inicio de actividades") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = config.ingresosBrutos,
                        onValueChange = { texto -> vm.editar { it.copy(ingresosBrutos = texto) } },
                        label = { Text("Ingresos brutos") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Guardar is the only control in this card that calls something other than
                    // editar.
                    Button(onClick = vm::guardar, modifier = Modifier.fillMaxWidth()) { Text("Guardar") }
                }
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Ambiente", style = MaterialTheme.typography.titleSmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Environment chips call cambiarAmbiente instead of editar, so the view
                        // model handles that change itself. The certificate card title and the
                        // description below follow config.ambiente.
                        AmbienteArca.entries.forEach { ambiente ->
                            FilterChip(
                                selected = config.ambiente == ambiente,
                                onClick = { vm.cambiarAmbiente(ambiente) },
                                label = { Text(ambiente.etiqueta) },
                            )
                        }
                    }
                    Text(config.ambiente.descripcion, style = MaterialTheme.typography.bodySmall)
                }
            }

            // The card uses secondaryContainer while no certificate is loaded, so it stands out as
            // pending, and surfaceVariant once one is loaded.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = if (estado.certificado == null) MaterialTheme.colorScheme.secondaryContainer
                    else MaterialTheme.colorScheme.surfaceVariant,
                ),
            ) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        "Certificado de ${config.ambiente.etiqueta.lowercase()}",
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // Copying to a local val lets Kotlin smart-cast it to non-null in the else
                    // branch, which it cannot do with a property read from estado.
                    val certificado = estado.certificado
                    if (certificado == null) {
                        Text(
                            "Elegí el certificado .crt que bajaste de ARCA (después te pide la clave .key), " +
                                "o un .p12 con su contraseña.",
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Button(
                            onClick = { elegirCertificado.launch(arrayOf("*/*")) },
                            enabled = !estado.trabajando,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Cargar el certificado") }
                    } else {
                        // These rows show the loaded certificate's holder, issuer, optional CUIT,
                        // expiry and serial number.
                        FilaDato("Titular", certificado.sujeto)
                        FilaDato("Emisor", certificado.emisor)
                        // The CUIT row appears only when the certificate yields one.
                        certificado.cuit?.let { FilaDato("CUIT", Cuit.visible(it)) }
                        FilaDato("Vence el", Fechas.visible(certificado.hastaMillis))
                        FilaDato("Serie", certificado.numeroSerie)
                        // The warning shows when certificadoProtegido is false, as reported by the
                        // view model.
                        if (!estado.certificadoProtegido) {
                            Text(
                                "Este teléfono no tiene almacén seguro: la contraseña del certificado se guarda sin cifrar.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error,
                            )
                        }
                        // Replace relaunches the same certificate picker. Remove only raises
                        // confirmarQuitar, and the actual removal happens in the confirmation
                        // dialog.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedButton(
                                onClick = { elegirCertificado.launch(arrayOf("*/*")) },
                                enabled = !estado.trabajando,
                                content = ComposableSingletonsFacturacionScreen.textoReemplazar,
                            )
                            OutlinedButton(
                                onClick = { confirmarQuitar = true },
                                enabled = !estado.trabajando,
                                content = ComposableSingletonsFacturacionScreen.textoQuitar,
                            )
                        }
                    }
                }
            }

            // The same trabajando flag that disables the buttons shows this progress row.
            if (estado.trabajando) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                    Spacer(Modifier.padding(horizontal = 6.dp))
                    Text("Un momento…")
                }
            }
            // The test needs a loaded certificate and no operation in progress. Its result comes
            // back in estado.resultadoPrueba.
            Button(
                onClick = vm::probar,
                enabled = !estado.trabajando && estado.certificado != null,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Probar la conexión con ARCA") }

            // These last two cards only navigate away, through onComprobantes and onLibroIva.
            Card(modifier = Modifier.fillMaxWidth()) {
                ListItem(
                    headlineContent = ComposableSingletonsFacturacionScreen.textoComprobantesEmitidos,
                    supportingContent = ComposableSingletonsFacturacionScreen.textoFacturasYNotasDeCreditoAutorizadas,
                    trailingContent = {
                        TextButton(
                            onClick = onComprobantes,
                            content = ComposableSingletonsFacturacionScreen.textoVerComprobantes,
                        )
                    },
                )
            }
            Card(modifier = Modifier.fillMaxWidth()) {
                ListItem(
                    headlineContent = ComposableSingletonsFacturacionScreen.textoLibroDeIvaVentas,
                    supportingContent = ComposableSingletonsFacturacionScreen.textoResumenYArchivosLibroIva,
                    trailingContent = {
                        TextButton(
                            onClick = onLibroIva,
                            content = ComposableSingletonsFacturacionScreen.textoVerElLibro,
                        )
                    },
                )
            }
        }
    }

    // Resultado de la prueba: se muestra hasta que se lo da por visto.
    estado.resultadoPrueba?.let { resultado ->
        val cerrar = PruebaVistaRef(vm)
        // The dialog is drawn outside PantallaBeltafen, so it also appears over the loading state.
        // Tapping outside and the confirm button both invoke the same cerrar object built from vm.
        AlertDialog(
            onDismissRequest = cerrar::invoke,
            title = { Text("Prueba de conexión") },
            text = { Text(resultado) },
            confirmButton = {
                TextButton(onClick = cerrar::invoke, content = ComposableSingletonsFacturacionScreen.textoEntendido)
            },
        )
    }

    // Confirming clears the flag before calling quitarCertificado, so the dialog closes at once.
    // Cancel and dismiss only clear the flag.
    if (confirmarQuitar) {
        AlertDialog(
            onDismissRequest = { confirmarQuitar = false },
            title = { Text("Quitar el certificado") },
            text = { Text("Sin certificado no se puede facturar en ${estado.config.ambiente.etiqueta.lowercase()}.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmarQuitar = false
                        vm.quitarCertificado()
                    },
                    content = ComposableSingletonsFacturacionScreen.textoQuitar,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmarQuitar = false }) { Text("Cancelar") }
            },
        )
    }

    // Los pasos que faltan para completar la carga del certificado.
    val cancelar = CancelarCargaRef(vm)
    // The dialog shown depends on estado.paso. Each dismissal invokes the cancelar object built
    // from vm.
    when (val paso = estado.paso) {
        is PasoCertificado.FaltaLaClave -> AlertDialog(
            onDismissRequest = cancelar::invoke,
            title = ComposableSingletonsFacturacionScreen.textoAhoraLaClavePrivada,
            text = ComposableSingletonsFacturacionScreen.textoFaltaArchivoKey,
            confirmButton = {
                TextButton(
                    onClick = { elegirClave.launch(arrayOf("*/*")) },
                    content = ComposableSingletonsFacturacionScreen.textoElegirLaKey,
                )
            },
            dismissButton = {
                TextButton(onClick = cancelar::invoke, content = ComposableSingletonsFacturacionScreen.textoCancelarClave)
            },
        )

        is PasoCertificado.FaltaContrasenaDelP12, is PasoCertificado.FaltaContrasenaDeLaClave -> {
            // remember(paso) resets the typed password to empty whenever paso changes to a
            // different value, for example from the .p12 step to the key step.
            var contrasena by remember(paso) { mutableStateOf("") }
            // One dialog serves both password steps, and only the title changes with paso. Cargar
            // sends the text exactly as typed, even if it is empty, and is disabled while
            // trabajando.
            AlertDialog(
                onDismissRequest = cancelar::invoke,
                title = {
                    Text(
                        if (paso is PasoCertificado.FaltaContrasenaDelP12) "Contraseña del .p12"
                        else "Contraseña de la clave",
                    )
                },
                text = {
                    OutlinedTextField(
                        value = contrasena,
                        onValueChange = { contrasena = it },
                        label = { Text("Contraseña") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = { vm.completarConContrasena(contrasena) },
                        enabled = !estado.trabajando,
                        content = ComposableSingletonsFacturacionScreen.textoCargar,
                    )
                },
                dismissButton = {
                    TextButton(onClick = cancelar::invoke, content = ComposableSingletonsFacturacionScreen.textoCancelarContrasena)
                },
            )
        }

        // No certificate step is pending, so no dialog is shown.
        null -> Unit
    }
}
