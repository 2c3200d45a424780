/*
 * Shows the cash-register screen, which has two views. When the register is closed, it shows past
 * closings and a button to open it. When it is open, it shows the current cash, totals by category
 * and payment method, and the day's movements. All data comes from a CajaViewModel built from the
 * app container. The screen itself only remembers which of three dialogs is open: open register,
 * close register, or manual income/expense. Each dialog's confirmation passes the raw typed text
 * to the matching view-model method and then clears its own flag. Messages in the state are shown
 * once in a snackbar and then reported back through mensajeVisto.
 */
package ar.com.beltafen.go.ui.caja

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * Caja: abrir, cerrar y registrar ingresos y egresos de efectivo.
 */
@Composable
fun CajaScreen(onAtras: () -> Unit) {
    val contenedor = getContenedor(LocalContext.current)
    // The factory runs only when the current ViewModelStoreOwner has no CajaViewModel yet. Later
    // recompositions and configuration changes reuse that instance, so the contenedor captured on
    // the first call is the one it keeps.
    val vm: CajaViewModel = viewModel(factory = viewModelFactory {
        initializer { CajaViewModel(contenedor) }
    })
    val estado by vm.estado.collectAsStateWithLifecycle()
    // Remembered so that the same host state is passed to PantallaBeltafen on every recomposition
    // and a snackbar in progress is not lost.
    val alertas = remember { SnackbarHostState() }

    // Al entrar a la pantalla se recargan los datos de la caja.
    LaunchedEffect(Unit) { vm.recargar() }

    // The effect is keyed on the message, so each new non-null message restarts it. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is mensajeVisto called.
    // If a different message arrives meanwhile, the running effect is cancelled before reaching
    // mensajeVisto for the earlier one.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let { alertas.showSnackbar(it); vm.mensajeVisto() }
    }

    // ---- Qué diálogo está abierto ----
    var abrirCaja by remember { mutableStateOf(false) }
    var cerrarCaja by remember { mutableStateOf(false) }
    // A single movement dialog serves both directions. The non-null value is passed to it as
    // esIngreso.
    var movimiento by remember { mutableStateOf<Boolean?>(null) }   // null=cerrado, true=ingreso, false=egreso

    PantallaBeltafen(
        "Caja",
        subtitulo = estado.caja.caja?.let { "Caja ${it.numero}" } ?: "Sin caja abierta",
        onAtras = onAtras,
        snackbarHostState = alertas,
    ) { relleno ->
        Column(Modifier.fillMaxSize().padding(relleno)) {
            // Which view to show depends only on abierta. The subtitle above instead checks
            // whether caja is null; both read the same estado.caja.
            if (!estado.caja.abierta) {
                SinCajaAbierta(
                    historial = estado.historial,
                    onAbrir = { abrirCaja = true },
                )
            } else {
                ResumenCaja(
                    estado = estado,
                    onCerrar = { cerrarCaja = true },
                    onMovimiento = { movimiento = it },
                )
            }
        }
    }

    // ---------------------------------------------------------------------
    // DIÁLOGOS
    // ---------------------------------------------------------------------
    if (abrirCaja) {
        // The dialog exists only while abrirCaja is true, so its remembered fields start empty
        // each time it opens.
        DialogoImporte(
            titulo = "Abrir caja",
            etiqueta = "Con cuánto arrancás",
            textoBoton = "Abrir",
            conNota = true,
            onConfirmar = { importe, nota -> vm.abrir(importe, nota); abrirCaja = false },
            onCancelar = { abrirCaja = false },
        )
    }
    if (cerrarCaja) {
        // The amount field is prefilled with the expected cash from saldoEfectivoCent, so
        // confirming without edits closes with the computed balance. The help line shows the same
        // figure formatted as currency.
        DialogoImporte(
            titulo = "Cerrar caja",
            etiqueta = "Cuánto efectivo contaste",
            textoBoton = "Cerrar caja",
            conNota = true,
            valorInicial = Formatos.importe(estado.caja.saldoEfectivoCent),
            ayuda = "Según los movimientos tendría que haber ${Formatos.moneda(estado.caja.saldoEfectivoCent)}.",
            onConfirmar = { importe, nota -> vm.cerrar(importe, nota); cerrarCaja = false },
            onCancelar = { cerrarCaja = false },
        )
    }
    // Both confirm and cancel set movimiento back to null, which removes the dialog. vm.movimiento
    // receives the amount as typed text together with the chosen medio id.
    movimiento?.let { esIngreso ->
        DialogoMovimientoCaja(
            esIngreso = esIngreso,
            medios = estado.medios,
            onConfirmar = { importe, concepto, medio -> vm.movimiento(esIngreso, importe, concepto, medio); movimiento = null },
            onCancelar = { movimiento = null },
        )
    }
}

@Composable
private fun SinCajaAbierta(
    historial: List<ar.com.beltafen.go.data.db.entity.Caja>,
    onAbrir: () -> Unit,
) {
    // This Column and the LazyColumn below are emitted as siblings into the caller's Column. The
    // header and button therefore stay fixed while only the list of closings scrolls.
    Column(Modifier.padding(16.dp)) {
        EstadoVacio(
            titulo = "La caja está cerrada",
            detalle = "Abrí la caja para que las ventas y las cobranzas queden registradas " +
                "en el movimiento del día.",
        )
        BotonGrande("ABRIR CAJA", onClick = onAbrir)
        Spacer(Modifier.padding(vertical = 8.dp))
        // The heading appears only when there are closings. With an empty history, the LazyColumn
        // below renders no items.
        if (historial.isNotEmpty()) {
            Text("Últimos cierres", style = MaterialTheme.typography.titleSmall)
        }
    }
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Caja ids are used as list keys. Compose requires keys to be unique within a list, so a
        // repeated id makes it throw.
        items(historial, key = { it.id }) { caja ->
            Card(Modifier.fillMaxWidth()) {
                cajaCardContent(caja)
            }
        }
    }
}

@Composable
private fun ResumenCaja(
    estado: EstadoPantallaCaja,
    onCerrar: () -> Unit,
    onMovimiento: (Boolean) -> Unit,
) {
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // El número que importa: cuánta plata hay en el cajón AHORA.
            Card(
                Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text("EFECTIVO EN CAJA", style = MaterialTheme.typography.labelMedium)
                    Text(
                        Formatos.moneda(estado.caja.saldoEfectivoCent),
                        style = MaterialTheme.typography.displaySmall,
                        fontWeight = FontWeight.Bold,
                    )
                    // ResumenCaja is composed only when estado.caja.abierta is true. The !! relies
                    // on caja being set in that case and throws a NullPointerException if it is
                    // not.
                    Text(
                        "Abierta el ${Fechas.visibleConHora(estado.caja.caja!!.fechaApertura)}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp)) {
                    // Unlike the header card, this line falls back to 0 when caja is null instead
                    // of failing.
                    FilaDato("Saldo inicial", Formatos.moneda(estado.caja.caja?.saldoInicialCent ?: 0L))
                    FilaDato("Ventas", Formatos.moneda(estado.caja.ventasCent))
                    FilaDato("Cobranzas", Formatos.moneda(estado.caja.cobranzasCent))
                    FilaDato("Ingresos", Formatos.moneda(estado.caja.ingresosCent))
                    FilaDato("Egresos", Formatos.moneda(estado.caja.egresosCent))
                    HorizontalDivider(Modifier.padding(vertical = 6.dp))
                    Text("Por medio de pago", style = MaterialTheme.typography.titleSmall)
                    // Adds one row per entry in porMedio, in the order the state supplies them.
                    estado.caja.porMedio.forEach { m ->
                        FilaDato(m.medioNombre, Formatos.moneda(m.totalCent))
                    }
                }
            }
        }
        item {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons take weight 1f, so they split the row width equally. true opens the
                // income dialog and false the expense dialog.
                OutlinedButton(
                    onClick = { onMovimiento(true) },
                    modifier = Modifier.weight(1f),
                ) { Text("+ Ingreso") }
                OutlinedButton(
                    onClick = { onMovimiento(false) },
                    modifier = Modifier.weight(1f),
                ) { Text("− Egreso") }
            }
        }
        item {
            BotonGrande(
                "CERRAR CAJA",
                color = MaterialTheme.colorScheme.secondary,
                onClick = onCerrar,
            )
        }
        item {
            Text("Movimientos del día", style = MaterialTheme.typography.titleSmall)
        }
        // Movements are keyed by id, so ids must be unique in the list, the same as for the
        // closings list.
        items(estado.movimientos, key = { it.id }) { mov ->
            movimientoCardContent(mov)
        }
    }
}

/** Contenido de la tarjeta de un cierre de caja. */
@Composable
internal fun cajaCardContent(caja: ar.com.beltafen.go.data.db.entity.Caja) {
    Column(Modifier.padding(12.dp)) {
        Text(
            "Caja ${caja.numero} · ${Fechas.visible(caja.fechaCierre ?: caja.fechaApertura)}",
            fontWeight = FontWeight.Bold,
        )
        Text("Saldo inicial ${Formatos.moneda(caja.saldoInicialCent)}")
        Text(
            "Cerrada con ${Formatos.moneda(caja.saldoContadoCent ?: 0L)}",
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Fila de un movimiento de caja: concepto, hora, tipo e importe. */
@Composable
internal fun movimientoCardContent(mov: ar.com.beltafen.go.data.db.entity.CajaMovimiento) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Column(Modifier.weight(1f)) {
            Text(
                mov.concepto,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
            )
            // The secondary line joins the hour and the type name with " · ". The note is
            // added with another " · " only when it is non-null.
            Text(
                "${Fechas.hora(mov.fecha)} · ${nombreTipoMov(mov.tipo)}" +
                    (mov.observaciones?.let { " · $it" } ?: ""),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The sign and color come from the tipo. EGRESO (stored negative) gets "−" and the error
        // color, INGRESO gets "+" and the secondary color, and any other value gets no sign
        // and onSurface. For example, EGRESO with importeCent -150000 shows "−" followed by
        // Formatos.moneda(150000).
        Text(
            when (mov.tipo) { "EGRESO" -> "−"; "INGRESO" -> "+"; else -> "" } +
                Formatos.moneda(if (mov.tipo == "EGRESO") -mov.importeCent else mov.importeCent),
            color = when (mov.tipo) {
                "EGRESO"  -> MaterialTheme.colorScheme.error
                "INGRESO" -> MaterialTheme.colorScheme.secondary
                else -> MaterialTheme.colorScheme.onSurface
            },
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Etiqueta del tipo de movimiento ([TipoMovimientoCaja]); un tipo desconocido se muestra tal cual. */
private fun nombreTipoMov(tipo: String): String =
    runCatching { ar.com.beltafen.go.data.db.entity.TipoMovimientoCaja.valueOf(tipo).etiqueta }.getOrDefault(tipo)

/**
 * Un importe y una nota. Lo usan abrir y cerrar caja.
 */
@Composable
private fun DialogoImporte(
    titulo: String,
    etiqueta: String,
    textoBoton: String,
    conNota: Boolean,
    valorInicial: String = "",
    ayuda: String? = null,
    onConfirmar: (importe: String, nota: String?) -> Unit,
    onCancelar: () -> Unit,
) {
    // remember has no key, so valorInicial is read only when the dialog first enters composition;
    // later changes do not reset the field. Callers remove the dialog on close, so each opening
    // reads a fresh value.
    var importe by remember { mutableStateOf(valorInicial) }
    var nota by remember { mutableStateOf("") }

    // The confirm button is always enabled, and the amount goes out as raw text, even if empty;
    // nothing here checks it. The note is trimmed, and a blank result becomes null. For example, "
    // " gives null and " vuelto " gives "vuelto".
    AlertDialog(
        onDismissRequest = onCancelar,
        confirmButton = {
            TextButton({ onConfirmar(importe, nota.trim().ifEmpty { null }) }) { Text(textoBoton) }
        },
        dismissButton = {
            TextButton(onCancelar) { Text("Cancelar") }
        },
        title = { Text(titulo) },
        text = {
            Column {
                // Only the closing dialog passes ayuda. The opening dialog leaves it null, so no
                // help line or spacer is shown.
                if (ayuda != null) {
                    Text(ayuda, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.padding(vertical = 3.dp))
                }
                OutlinedTextField(
                    value = importe,
                    onValueChange = { importe = it },
                    label = { Text(etiqueta) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Both callers pass true, so the note field is currently always present.
                if (conNota) {
                    OutlinedTextField(
                        value = nota,
                        onValueChange = { nota = it },
                        label = { Text("Nota (opcional)") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
    )
}

@Composable
private fun DialogoMovimientoCaja(
    esIngreso: Boolean,
    medios: List<MedioPago>,
    onConfirmar: (importe: String, concepto: String, medioPagoId: Long) -> Unit,
    onCancelar: () -> Unit,
) {
    // The fields have no remember key, but the caller removes the dialog after confirm or cancel,
    // so each opening starts with empty fields.
    var importe by remember { mutableStateOf("") }
    var concepto by remember { mutableStateOf("") }
    // medio defaults to the first payment method's id. With an empty list it is 0L, which keeps
    // Registrar disabled because there is no chip to tap. Since remember has no key, if medios
    // arrives after the dialog opens, medio stays 0L until a chip is tapped.
    var medio by remember { mutableStateOf(medios.firstOrNull()?.id ?: 0L) }

    // Registrar is enabled only when concepto and importe are non-blank and medio is non-zero. For
    // example, concepto "Flete" with an empty amount stays disabled. Both strings are sent
    // untrimmed.
    AlertDialog(
        onDismissRequest = onCancelar,
        confirmButton = {
            TextButton(
                onClick = { onConfirmar(importe, concepto, medio) },
                enabled = concepto.isNotBlank() && importe.isNotBlank() && medio != 0L,
            ) { Text("Registrar") }
        },
        dismissButton = { TextButton(onCancelar) { Text("Cancelar") } },
        title = { Text(if (esIngreso) "Ingreso de caja" else "Egreso de caja") },
        text = {
            Column {
                OutlinedTextField(
                    value = concepto,
                    onValueChange = { concepto = it },
                    label = { Text("Concepto") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = importe,
                    onValueChange = { importe = it },
                    label = { Text("Importe") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.padding(vertical = 4.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips are keyed by medio id. Tapping a chip stores its id in medio, and a
                    // chip shows as selected when its id equals medio, so exactly one is selected
                    // once any id matches.
                    items(medios, key = { it.id }) { m ->
                        FilterChip(
                            selected = medio == m.id,
                            onClick = { medio = m.id },
                            label = { Text(m.nombre) },
                        )
                    }
                }
            }
        },
    )
}
