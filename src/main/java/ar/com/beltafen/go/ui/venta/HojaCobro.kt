/*
 * Shows a modal bottom sheet that collects payment for the current sale: the total, an optional
 * client, one or more payment methods with their amounts, a note, and a confirm button. All sale
 * data is read from EstadoVenta, and every change goes through VentaViewModel. The sheet keeps
 * only screen-level state: the note text, the two dialog flags, the single/combined mode, and the
 * amount text being typed per method. In single mode each method chip calls pagoUnico. In combined
 * mode there is one editable field per entry in estado.pagos, plus chips that call agregarPago for
 * methods not yet used. The client picker and the quick-create dialog are drawn outside the sheet,
 * and their flags are reset once the view model call is made.
 */
package ar.com.beltafen.go.ui.venta

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.entity.Cliente
import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.ui.comun.BarraBusqueda
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.FilaDato

/** Hoja de cobro: total, cliente (opcional), medios y importes, nota y confirmación. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HojaCobro(estado: EstadoVenta, vm: VentaViewModel, onCerrar: () -> Unit) {
    // skipPartiallyExpanded removes the half-open state, so the sheet always opens at full height
    // with the confirm button reachable by scrolling.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var nota by remember { mutableStateOf("") }
    var mostrarClientes by remember { mutableStateOf(false) }
    var mostrarRapido by remember { mutableStateOf(false) }
    // The mode is never sent to the view model, so toggling it changes only which controls are
    // drawn over the same estado.pagos.
    var combinado by remember { mutableStateOf(false) }
    // Importes en edición, por medio de pago.
    val montos = remember { mutableStateMapOf<Long, String>() }

    ModalBottomSheet(onDismissRequest = onCerrar, sheetState = sheetState) {
        // imePadding together with verticalScroll lets the note and amount fields scroll above the
        // keyboard instead of being covered by it.
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(start = 18.dp, end = 18.dp, bottom = 26.dp),
        ) {
            Text("Cobrar", style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.padding(vertical = 4.dp))

            // Total, grande.
            Card(
                Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("TOTAL", style = MaterialTheme.typography.titleMedium)
                    Text(
                        Formatos.moneda(estado.totalCent),
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Spacer(Modifier.padding(vertical = 8.dp))

            // Cliente: opcional, "Consumidor final" si no se elige.
            Text("Cliente", style = MaterialTheme.typography.titleSmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                AssistChip(
                    onClick = { mostrarClientes = true },
                    label = { Text(estado.clienteElegido?.nombre ?: "CONSUMIDOR FINAL") },
                )
                Spacer(Modifier.width(8.dp))
                IconButton(
                    onClick = { mostrarRapido = true },
                ) {
                    Icon(Icons.Default.PersonAdd, contentDescription = "Cliente rápido")
                }
            }
            // With no client chosen the balance is treated as 0, so the balance line appears only
            // for a chosen client whose saldoCent is nonzero.
            val saldo = estado.clienteElegido?.saldoCent ?: 0L
            if (saldo != 0L) {
                Text(
                    "Saldo actual: ${Formatos.moneda(saldo)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Spacer(Modifier.padding(vertical = 8.dp))

            // Medios: un solo medio (por defecto) o pago combinado.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Cómo paga", style = MaterialTheme.typography.titleSmall)
                // Switching modes keeps pagos but drops the typed text, so the fields show the
                // model's amounts again after a switch back and forth.
                TextButton(onClick = { combinado = !combinado; montos.clear() }) {
                    Text(if (combinado) "Un solo medio" else "Pago combinado")
                }
            }

            if (!combinado) {
                // Un solo medio: lista de medios.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keying items by method id keeps each chip tied to its method when the medios
                    // list changes.
                    items(estado.medios, key = { it.id }) { m ->
                        MedioPagoItem(m, estado, vm)
                    }
                }
            } else {
                // Pago combinado: importes editables por medio elegido.
                Column {
                    estado.pagos.forEach { pago ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // Once the user has typed in a field, the raw text from montos is
                            // shown instead of re-rendering importeCent. Partial input such as
                            // "12." therefore stays as typed, while each keystroke still reaches
                            // the view model through cambiarImportePago.
                            OutlinedTextField(
                                value = montos[pago.medioPagoId] ?: Formatos.importe(pago.importeCent),
                                onValueChange = {
                                    montos[pago.medioPagoId] = it
                                    vm.cambiarImportePago(pago.medioPagoId, it)
                                },
                                label = { Text(pago.medioNombre) },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                modifier = Modifier.weight(1f),
                            )
                            // The typed text is dropped together with the payment, so re-adding
                            // the same method later shows the model's amount rather than stale
                            // text.
                            IconButton(onClick = { montos.remove(pago.medioPagoId); vm.quitarPago(pago.medioPagoId) }) {
                                Icon(Icons.Default.Close, contentDescription = "Quitar")
                            }
                        }
                    }
                    Spacer(Modifier.padding(vertical = 4.dp))
                    // Only methods with no entry in pagos are offered. For example, with medios A,
                    // B, C and a payment in B, the chips show A and C, so one method cannot appear
                    // twice.
                    val restantes = estado.medios.filter { m -> estado.pagos.none { it.medioPagoId == m.id } }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(restantes, key = { it.id }) { m -> MedioPagoItem(m, vm) }
                    }
                    Spacer(Modifier.padding(vertical = 6.dp))
                    FilaDato("Pagado", Formatos.moneda(estado.pagadoCent))
                    // A negative faltaCent is labelled "Sobra" and shown as its absolute value;
                    // for example, -200 reads "Sobra" with 200. The third argument is true only
                    // when faltaCent is nonzero.
                    FilaDato(
                        if (estado.faltaCent >= 0) "Falta" else "Sobra",
                        Formatos.moneda(estado.faltaCent.let { if (it < 0) -it else it }),
                        estado.faltaCent != 0L,
                    )
                }
            }

            Spacer(Modifier.padding(vertical = 8.dp))
            OutlinedTextField(
                value = nota,
                onValueChange = { nota = it },
                singleLine = true,
                label = { Text("Nota (opcional)") },
                modifier = Modifier.fillMaxWidth(),
            )

            // This is only a warning; a closed caja does not change whether the confirm button is
            // enabled.
            if (!estado.cajaAbierta) {
                Spacer(Modifier.padding(vertical = 4.dp))
                Text(
                    "La caja está cerrada: la venta se registra igual, pero no va a figurar en los movimientos de caja.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.padding(vertical = 10.dp))
            // Confirm requires at least one payment and faltaCent exactly 0, so both underpaying
            // and overpaying keep it disabled. It stays disabled while confirmando is set, which
            // prevents a second tap during registration. A note that is blank after trimming is
            // sent as null.
            BotonGrande(
                texto = if (estado.confirmando) "Registrando…" else "CONFIRMAR VENTA",
                enabled = !estado.confirmando && estado.pagos.isNotEmpty() && estado.faltaCent == 0L,
                onClick = { vm.confirmar(nota.trim().ifEmpty { null }) },
            )
        }
    }

    // The dialog closes only after elegirCliente is called, or through its own dismiss; searching
    // alone leaves it open.
    if (mostrarClientes) {
        DialogoClientes(
            clientes = estado.clientes,
            onBuscar = vm::buscarClientes,
            onElegir = { vm.elegirCliente(it); mostrarClientes = false },
            onCerrar = { mostrarClientes = false },
        )
    }

    if (mostrarRapido) {
        DialogoClienteRapido(
            onCrear = { nombre, tel -> vm.crearClienteRapido(nombre, tel); mostrarRapido = false },
            onCerrar = { mostrarRapido = false },
        )
    }
}

/** Lista de clientes con búsqueda. */
@Composable
private fun DialogoClientes(
    clientes: List<Cliente>,
    onBuscar: (String) -> Unit,
    onElegir: (Cliente) -> Unit,
    onCerrar: () -> Unit,
) {
    // The query lives only in this dialog. Every change is also sent to onBuscar, and the results
    // come back through the clientes parameter rather than being filtered here.
    var q by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onCerrar,
        confirmButton = { TextButton(onClick = onCerrar) { Text("Listo") } },
        text = {
            Column {
                // Each keystroke triggers a search call; the displayed list is whatever
                // estado.clientes currently holds.
                BarraBusqueda(q, alCambiar = { q = it; onBuscar(it) }, placeholder = "Buscar por nombre o teléfono")
                Spacer(Modifier.padding(vertical = 4.dp))
                LazyColumn(Modifier.heightIn(max = 300.dp)) {
                    items(clientes, key = { it.id }) { c ->
                        ClienteItem(c, onElegir)
                    }
                }
            }
        },
        title = { Text("Elegir cliente") },
    )
}

/**
 * Asks for a name and an optional phone for a new client. The button stays disabled while the name
 * is blank. The name is trimmed, a phone left blank after trimming is passed as null, and the
 * caller closes the dialog after onCrear.
 */
@Composable
private fun DialogoClienteRapido(onCrear: (String, String?) -> Unit, onCerrar: () -> Unit) {
    var nombre by remember { mutableStateOf("") }
    var telefono by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onCerrar,
        confirmButton = {
            TextButton(
                onClick = { onCrear(nombre.trim(), telefono.trim().ifEmpty { null }) },
                enabled = nombre.isNotBlank(),
            ) { Text("Crear y elegir") }
        },
        dismissButton = { TextButton(onClick = onCerrar) { Text("Cancelar") } },
        title = { Text("Cliente nuevo") },
        text = {
            Column {
                OutlinedTextField(nombre, { nombre = it }, label = { Text("Nombre") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.padding(vertical = 4.dp))
                OutlinedTextField(
                    telefono, { telefono = it }, label = { Text("Teléfono (opcional)") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
            }
        },
    )
}

/**
 * A thin wrapper over clickable, marked internal so other screens in the module can use the same
 * row modifier.
 */
internal fun Modifier.clickableFila(onClick: () -> Unit): Modifier =
    this.clickable(onClick = onClick)

/** Un solo medio: el chip queda marcado cuando ese medio cubre todo el total. */
@Composable
private fun MedioPagoItem(medio: MedioPago, estado: EstadoVenta, vm: VentaViewModel) {
    // The chip counts as selected only when there is exactly one payment and it uses this method.
    // Switching modes does not clear pagos, so returning to single mode with two payments leaves
    // every chip unselected.
    FilterChip(
        selected = estado.pagos.size == 1 && estado.pagos.first().medioPagoId == medio.id,
        onClick = { vm.pagoUnico(medio) },
        label = { Text(medio.nombre) },
    )
}

/** Pago combinado: suma el medio con lo que falta pagar. */
@Composable
private fun MedioPagoItem(medio: MedioPago, vm: VentaViewModel) {
    // Each tap calls agregarPago for this method, and the chip then drops out of the restantes
    // list.
    AssistChip(onClick = { vm.agregarPago(medio) }, label = { Text("+ ${medio.nombre}") })
}

/** Fila de la lista de clientes: nombre y teléfono. */
@Composable
private fun ClienteItem(cliente: Cliente, onElegir: (Cliente) -> Unit) {
    // The clickable is applied before padding, so the padded area around the text also responds to
    // taps.
    Column(Modifier.fillMaxWidth().clickableFila { onElegir(cliente) }.padding(vertical = 10.dp)) {
        Text(cliente.nombre, style = MaterialTheme.typography.bodyLarge)
        // The phone line is drawn only when the client has a phone.
        cliente.telefono?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
