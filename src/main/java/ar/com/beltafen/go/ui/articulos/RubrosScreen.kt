/*
 * Shows the rubros held by a view model as a list of cards, with actions to add, rename or delete
 * each one, and shows the view model's messages in a snackbar. The list and the current message
 * come from two flows in RubrosViewModel, collected with lifecycle awareness, so the screen
 * redraws whenever they change. Whether the dialog is open and which rubro it edits are kept as
 * local remembered state. DialogoRubro hands the trimmed name back here, and this screen forwards
 * it to vm.guardar, passing id 0 when the rubro is new.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import ar.com.beltafen.go.data.db.entity.Rubro
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

@Composable
fun RubrosScreen(onAtras: () -> Unit) {
    val contenedor = LocalContext.current.getContenedor()
    // viewModel() keeps one instance per ViewModelStoreOwner, so the initializer, and with it the
    // capture of contenedor, runs only when that owner has no RubrosViewModel yet.
    val vm: RubrosViewModel =
        viewModel(factory = viewModelFactory { initializer { RubrosViewModel(contenedor) } })
    val rubros by vm.rubros.collectAsStateWithLifecycle()
    val mensaje by vm.mensaje.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }

    // A non-null editando means the dialog edits that rubro, and mostrarDialogo set to true means
    // it creates a new one. Either one opens the dialog at the end of this function.
    var editando by remember { mutableStateOf<Rubro?>(null) }
    var mostrarDialogo by remember { mutableStateOf(false) }

    // The effect restarts on each new value of mensaje. showSnackbar suspends until the snackbar
    // goes away, so mensajeVisto is called only after the message was shown.
    LaunchedEffect(mensaje) {
        mensaje?.let { snackbar.showSnackbar(it); vm.mensajeVisto() }
    }

    PantallaBeltafen(
        titulo = "Rubros",
        onAtras = onAtras,
        accionFlotante = {
            ExtendedFloatingActionButton(
                onClick = { mostrarDialogo = true },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                text = { Text("Agregar rubro") },
            )
        },
        snackbarHostState = snackbar,
    ) { relleno ->
        if (rubros.isEmpty()) {
            Column(modifier = Modifier.padding(relleno)) {
                EstadoVacio(
                    titulo = "Sin rubros",
                    detalle = "Los rubros ordenan el catálogo y sirven para filtrar precios y reportes.",
                )
            }
        } else {
            // The 90.dp bottom content padding lets the last card scroll up past the extended
            // floating button.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(relleno),
                contentPadding = PaddingValues(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 90.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keying items by id keeps each card's composition tied to its rubro when rows are
                // added, removed or reordered.
                items(rubros, key = { it.id }) { rubro ->
                    Card(Modifier.fillMaxWidth()) {
                        Row(
                            Modifier.fillMaxWidth().padding(start = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                rubro.nombre,
                                style = MaterialTheme.typography.titleSmall,
                                modifier = Modifier.weight(1f),
                            )
                            IconButton(onClick = { editando = rubro }) {
                                Icon(Icons.Default.Edit, contentDescription = "Editar")
                            }
                            // Deleting calls vm.borrar at once, with no confirmation dialog.
                            IconButton(onClick = { vm.borrar(rubro.id) }) {
                                Icon(Icons.Default.Delete, contentDescription = "Borrar")
                            }
                        }
                    }
                }
            }
        }
    }

    // Saving and cancelling both clear the two flags, so the dialog leaves composition and its
    // remembered text is dropped.
    if (mostrarDialogo || editando != null) {
        // Copying editando into a local val gives the onGuardar lambda a stable value. When
        // adding, actual is null and the call becomes guardar(0L, "Bebidas"). When editing rubro
        // 7, it becomes guardar(7, newName).
        val actual = editando
        DialogoRubro(
            nombreInicial = actual?.nombre ?: "",
            onGuardar = { nombre ->
                vm.guardar(actual?.id ?: 0L, nombre)
                mostrarDialogo = false
                editando = null
            },
            onCancelar = { mostrarDialogo = false; editando = null },
        )
    }
}

/**
 * Modal dialog that edits a single name. It starts from nombreInicial and reports the trimmed text
 * through onGuardar. Dismissing the dialog or pressing Cancelar calls onCancelar.
 */
@Composable
private fun DialogoRubro(
    nombreInicial: String,
    onGuardar: (String) -> Unit,
    onCancelar: () -> Unit,
) {
    // remember has no key, so nombreInicial is read only when the dialog enters composition. Later
    // changes to that argument do not reset the text already typed.
    var nombre by remember { mutableStateOf(nombreInicial) }
    // Guardar is disabled while the field is blank, so "   " cannot be saved. A name such as "
    // Pinturas " is passed on as "Pinturas".
    AlertDialog(
        onDismissRequest = onCancelar,
        title = { Text(if (nombreInicial.isEmpty()) "Nuevo rubro" else "Editar rubro") },
        text = {
            OutlinedTextField(
                value = nombre,
                onValueChange = { nombre = it },
                label = { Text("Nombre") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(
                onClick = { onGuardar(nombre.trim()) },
                enabled = nombre.isNotBlank(),
            ) { Text("Guardar") }
        },
        dismissButton = { TextButton(onClick = onCancelar) { Text("Cancelar") } },
    )
}
