/*
 * Lists the business's payment methods as cards and lets the user add new ones through a dialog.
 * The screen gets a view model built from the app container and collects its two flows: medios
 * feeds the list, and mensaje feeds a snackbar. Each change to a method (toggle, delete, create)
 * is passed to the view model rather than edited locally, so the list only changes when medios
 * emits again. Whether the creation dialog is open is the only state the screen keeps itself.
 */
package ar.com.beltafen.go.ui.config

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ar.com.beltafen.go.data.db.entity.TipoMedioPago
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.ChipFiltro
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import kotlin.collections.listOfNotNull
import kotlin.collections.joinToString

/**
 * Medios de pago del negocio: se crean, se activan o desactivan y se borran.
 * Los del sistema no se borran.
 */
@Composable
fun MediosPagoScreen(onAtras: () -> Unit) {
    // The factory captures this container but runs only when no view model exists yet for the
    // current owner, so the same instance survives recomposition and configuration changes.
    val contenedor = getContenedor(LocalContext.current)
    val factory = viewModelFactory {
        initializer { MediosPagoViewModel(contenedor) }
    }
    val model: MediosPagoViewModel = viewModel(factory = factory)
    // collectAsStateWithLifecycle pauses collection while the screen is below the started state,
    // so updates are not processed in the background.
    val medios by model.medios.collectAsStateWithLifecycle()
    val mensaje by model.mensaje.collectAsStateWithLifecycle()
    // Remembered so the same snackbar host survives recomposition; it is handed to
    // PantallaBeltafen, which displays it.
    val hojaMensajes = remember { SnackbarHostState() }
    var mostrarDialogo by remember { mutableStateOf(false) }

    // The effect restarts whenever mensaje changes and does nothing when it is null. showSnackbar
    // suspends until the snackbar closes, and only then is mensajeVisto called. If a new message
    // arrives first, this run is cancelled and restarted with the new one.
    LaunchedEffect(mensaje) {
        mensaje?.let {
            hojaMensajes.showSnackbar(it)
            model.mensajeVisto()
        }
    }

    PantallaBeltafen(
        titulo = "Medios de pago",
        onAtras = onAtras,
        snackbarHostState = hojaMensajes,
        accionFlotante = {
            ExtendedFloatingActionButton(
                text = { Text("Medio de pago") },
                icon = { Icon(Icons.Filled.Add, null) },
                onClick = { mostrarDialogo = true },
            )
        },
    ) { relleno ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(relleno),
            contentPadding = PaddingValues(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 90.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keying by id ties each card to its method even when the list reorders; the ids must
            // be unique, because LazyColumn rejects duplicate keys.
            items(medios, key = { it.id }) { medio ->
                Card(Modifier.fillMaxWidth()) {
                    Row(
                        Modifier.fillMaxWidth().padding(start = 14.dp, top = 8.dp, bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(medio.nombre, style = MaterialTheme.typography.titleSmall)
                            // Used as an expression with no else branch, this when must cover
                            // every TipoMedioPago value, so a new enum value will not compile
                            // until it gets a label here.
                            val tipoTexto = when (medio.tipoEnum) {
                                TipoMedioPago.EFECTIVO -> "Efectivo"
                                TipoMedioPago.ELECTRONICO -> "Electrónico"
                                TipoMedioPago.CUENTA_CORRIENTE -> "Cuenta corriente"
                            }
                            // listOfNotNull drops the system tag for the business's own methods.
                            // For example, an electronic method that affects the cash box reads
                            // "Electrónico · entra a la caja", and the tag " · del sistema" is
                            // appended only for system methods.
                            val detalle = listOfNotNull(
                                tipoTexto,
                                if (medio.afectaCaja) "entra a la caja" else "no entra a la caja",
                                if (medio.esSistema) "del sistema" else null,
                            ).joinToString(" · ")
                            Text(
                                detalle,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // The switch shows medio.activo from the view model and does not flip by
                        // itself. A tap calls alternarActivo with this row's method, and the
                        // switch moves once medios emits the updated list.
                        Switch(
                            checked = medio.activo,
                            onCheckedChange = { model.alternarActivo(medio) },
                        )
                        // The delete button is never composed for system methods, so this screen
                        // offers no way to delete them.
                        if (!medio.esSistema) {
                            IconButton(onClick = { model.borrar(medio) }) {
                                Icon(Icons.Filled.Delete, contentDescription = "Borrar")
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed only while the flag is true. Closing it discards its remembered
    // fields, so each opening starts with an empty form.
    if (mostrarDialogo) {
        // Creating hands the values to the view model and closes the dialog in the same click,
        // whatever crear then does with them.
        DialogoMedio(
            onCrear = { nombre, tipo, afectaCaja ->
                model.crear(nombre, tipo, afectaCaja)
                mostrarDialogo = false
            },
            onCancelar = { mostrarDialogo = false },
        )
    }
}

@Composable
private fun DialogoMedio(
    onCrear: (String, TipoMedioPago, Boolean) -> Unit,
    onCancelar: () -> Unit,
) {
    // The form defaults to an electronic method that enters the cash box.
    var nombre by remember { mutableStateOf("") }
    var tipo by remember { mutableStateOf(TipoMedioPago.ELECTRONICO) }
    var afectaCaja by remember { mutableStateOf(true) }
    // Tapping outside or pressing back calls onCancelar. Crear stays disabled while the name is
    // blank or only whitespace, and the name is passed exactly as typed, without trimming.
    AlertDialog(
        onDismissRequest = onCancelar,
        title = { Text("Nuevo medio de pago") },
        text = {
            Column {
                OutlinedTextField(
                    value = nombre,
                    onValueChange = { nombre = it },
                    label = { Text("Nombre (ej: QR Galicia)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(
                    Modifier.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The chips act as a single choice: each one sets tipo and shows as selected
                    // only when it matches. Only these two types are offered, so CUENTA_CORRIENTE
                    // cannot be chosen here even though the list can display it.
                    ChipFiltro("Efectivo", tipo == TipoMedioPago.EFECTIVO) {
                        tipo = TipoMedioPago.EFECTIVO
                    }
                    ChipFiltro("Electrónico", tipo == TipoMedioPago.ELECTRONICO) {
                        tipo = TipoMedioPago.ELECTRONICO
                    }
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Entra a la caja del día")
                    Switch(checked = afectaCaja, onCheckedChange = { afectaCaja = it })
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onCrear(nombre, tipo, afectaCaja) },
                enabled = nombre.isNotBlank(),
            ) { Text("Crear") }
        },
        dismissButton = { TextButton(onClick = onCancelar) { Text("Cancelar") } },
    )
}
