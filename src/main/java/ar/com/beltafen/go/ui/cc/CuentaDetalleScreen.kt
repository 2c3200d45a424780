/*
 * Shows one client's current account: a balance card, a charge button, a balance-adjustment dialog
 * and the statement of movements. CuentaDetalleScreen gets a CuentaDetalleViewModel bound to
 * clienteId, reloads it once on entry and renders everything from the collected estado. Messages
 * placed in estado are shown in a snackbar and then acknowledged back to the ViewModel. A local
 * flag opens DialogoAjuste, which hands the typed amount and reason to viewModel.ajustar as raw
 * strings. MovimientoItem draws each statement row, where a positive balance means the client
 * owes.
 */
package ar.com.beltafen.go.ui.cc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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

import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.entity.CcMovimiento
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.ChipFiltro
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/** Detalle de cuenta de un cliente: saldo de un vistazo, botón grande COBRAR y el
 *  extracto. Acciones secundarias: "Ajustar saldo" (sumar o bajar deuda con concepto)
 *  y compartir el estado de cuenta. */
@Composable
fun CuentaDetalleScreen(
    clienteId: Long,
    onAtras: () -> Unit,
    onCobrar: () -> Unit,
) {
    // The context is used twice: to reach the app's contenedor and later to share the account
    // statement.
    val contexto = LocalContext.current
    val contenedor = contexto.contenedor
    // The factory only runs when the current ViewModelStoreOwner has no CuentaDetalleViewModel
    // yet, so clienteId is fixed by whichever call creates the instance.
    val viewModel: CuentaDetalleViewModel = viewModel(
        factory = viewModelFactory { initializer { CuentaDetalleViewModel(contenedor, clienteId) } },
    )
    // Collection pauses while the lifecycle is below STARTED, and each new estado recomposes the
    // screen.
    val estado by viewModel.estado.collectAsStateWithLifecycle()
    val hostMsg = remember { SnackbarHostState() }
    // The dialog flag lives only in this composable, not in the ViewModel, so it is lost if the
    // screen leaves composition.
    var ajustando by remember { mutableStateOf(false) }

    // Keyed on Unit, so the reload runs once per entry into composition and not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.recargar() }
    // A new message restarts this effect; showSnackbar suspends until the snackbar is dismissed or
    // times out, and mensajeVisto then clears the message so it is not shown again.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let { msg ->
            hostMsg.showSnackbar(msg)
            viewModel.mensajeVisto()
        }
    }

    // The title falls back to "Cuenta corriente" while cliente is still null, for example before
    // the first load finishes.
    PantallaBeltafen(
        titulo = estado.cliente?.nombre ?: "Cuenta corriente",
        subtitulo = "Extracto",
        onAtras = onAtras,
        acciones = {
            IconButton(onClick = { viewModel.compartirEstado(contexto) }, content = enviarEstadoIcon)
        },
        snackbarHostState = hostMsg,
    ) { relleno ->
        Column(Modifier.fillMaxSize().padding(relleno)) {
            // Saldo grande de un vistazo.
            Card(
                Modifier.fillMaxWidth().padding(14.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text("SALDO", style = MaterialTheme.typography.labelMedium)
                    // A null cliente is shown as a zero balance.
                    Text(
                        Formatos.moneda(estado.cliente?.saldoCent ?: 0L),
                        style = MaterialTheme.typography.displaySmall,
                        fontWeight = FontWeight.Bold,
                    )
                    // The label follows the sign of saldoCent: 1500 gives "El cliente debe", -200
                    // gives "Saldo a favor del cliente", and 0 or a null cliente gives "Sin
                    // deuda".
                    Text(
                        when {
                            (estado.cliente?.saldoCent ?: 0L) > 0L -> "El cliente debe"
                            (estado.cliente?.saldoCent ?: 0L) < 0L -> "Saldo a favor del cliente"
                            else -> "Sin deuda"
                        },
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // Botón grande de cobro.
            Row(
                Modifier.padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The button only calls onCobrar, so what charging does is decided by the caller.
                BotonGrande(
                    texto = "COBRAR",
                    onClick = { onCobrar() },
                    modifier = Modifier.weight(1f),
                )
            }
            // This only opens the dialog; the adjustment itself is applied from the dialog's
            // confirm callback.
            OutlinedButton(
                onClick = { ajustando = true },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                content = registrarAjusteText,
            )

            // An empty list, including the one before the first load, shows the empty state
            // instead of the list.
            if (estado.movimientos.isEmpty()) {
                EstadoVacio("Sin movimientos")
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(14.dp, 0.dp, 14.dp, 20.dp),
                ) {
                    // Keying by id ties each row to its movement as the list changes; ids must be
                    // unique within the list.
                    items(estado.movimientos, key = { it.id }) { m -> MovimientoItem(m) }
                }
            }
        }
    }

    // The dialog closes right after ajustar is called and does not wait for any result.
    if (ajustando) {
        DialogoAjuste(
            onConfirmar = { sumar, importe, concepto ->
                viewModel.ajustar(sumar, importe, concepto)
                ajustando = false
            },
            onCancelar = { ajustando = false },
        )
    }
}

/** "Ajustar saldo": sumar deuda o bajar la deuda, con importe y concepto
 *  obligatorios para poder aplicar. */
@Composable
private fun DialogoAjuste(
    onConfirmar: (sumarDeuda: Boolean, importe: String, concepto: String) -> Unit,
    onCancelar: () -> Unit,
) {
    // These fields start empty each time the dialog opens, because the dialog leaves composition
    // when ajustando turns false.
    var importe by remember { mutableStateOf("") }
    var concepto by remember { mutableStateOf("") }
    // The default direction is adding debt.
    var sumarDeuda by remember { mutableStateOf(true) }

    // Confirm stays disabled until both fields contain non-blank text, so input made only of
    // spaces cannot be submitted. Tapping outside or pressing back cancels the same way as the
    // cancel button.
    AlertDialog(
        onDismissRequest = onCancelar,
        confirmButton = {
            TextButton(
                onClick = { onConfirmar(sumarDeuda, importe, concepto) },
                enabled = importe.isNotBlank() && concepto.isNotBlank(),
                content = registrarText,
            )
        },
        dismissButton = {
            TextButton(onClick = onCancelar, content = cancelarText)
        },
        title = ajusteDeCuentaText,
        text = {
            Column {
                // The two chips work as a radio pair over the single sumarDeuda Boolean.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ChipFiltro(texto = "Le sumo deuda", seleccionado = sumarDeuda, onClick = { sumarDeuda = true })
                    ChipFiltro(texto = "Le bajo deuda", seleccionado = !sumarDeuda, onClick = { sumarDeuda = false })
                }
                // The decimal keyboard is only a hint; any text can still be entered, and it is
                // passed on unparsed.
                OutlinedTextField(
                    value = importe, onValueChange = { importe = it },
                    label = importeText, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = concepto, onValueChange = { concepto = it },
                    label = motivoText, singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}

/** Un renglón del extracto: fecha, concepto, importe al debe o al haber y saldo que quedó. */
@Composable
private fun MovimientoItem(m: CcMovimiento) {
    // The text column takes the remaining width and the amount column sizes to its content.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(m.concepto, style = MaterialTheme.typography.bodyMedium)
            // listOfNotNull drops a null comprobanteNumero, so the line shows only the date with
            // no separator; with both values present it reads "date · number".
            Text(
                listOfNotNull(Fechas.visible(m.fecha), m.comprobanteNumero).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // A positive debeCent shows as "+" in the error colour; any other movement shows haberCent
        // with "-". For example, debe 0 and haber 5000 shows "- " followed by 5000 formatted as
        // money.
        Column(horizontalAlignment = Alignment.End) {
            // El debe suma deuda y el haber la baja.
            Text(
                if (m.debeCent > 0) "+ ${Formatos.moneda(m.debeCent)}" else "- ${Formatos.moneda(m.haberCent)}",
                fontWeight = FontWeight.SemiBold,
                color = if (m.debeCent > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
            )
            // This is the balance left after this movement, not the current balance.
            Text(
                "Saldo ${Formatos.moneda(m.saldoCent)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
