/*
 * Shows the local brand list with a search bar and lets the user add, rename or delete brands,
 * with a view model holding the list and filter state. The screen reads todas, visibles, texto and
 * mensaje from the view model's state. It sends search text, saves and deletions back to the view
 * model. A pending message appears in a snackbar, and then the view model is told it was seen.
 * Adding and editing share one name dialog, whose visibility comes from two local state values.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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

import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.entity.Marca
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.BarraBusqueda
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * Gestión del catálogo local de marcas. Se crean también solas al importar un catálogo, pero se
 * pueden agregar, corregir y borrar a mano.
 */
@Composable
fun MarcasScreen(onAtras: () -> Unit) {
    val contenedor = getContenedor(LocalContext.current)
    // The factory passes the app container to the view model; viewModel keeps one instance per
    // owner, so the initializer runs only when that instance is first created.
    val vm: MarcasViewModel = viewModel(factory = viewModelFactory { initializer { MarcasViewModel(contenedor) } })
    val estado = vm.estado.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    var editando by remember { mutableStateOf<Marca?>(null) }
    var mostrarDialogo by remember { mutableStateOf(false) }

    // Keyed on the message, so the effect restarts when it changes. showSnackbar suspends until
    // the snackbar goes away, so mensajeVisto runs only after the message was shown. If the key
    // changes first, the effect is cancelled and mensajeVisto is skipped for the old message.
    LaunchedEffect(estado.value.mensaje) {
        estado.value.mensaje?.let { snackbar.showSnackbar(it); vm.mensajeVisto() }
    }

    PantallaBeltafen(
        titulo = "Marcas",
        subtitulo = Formatos.plural(estado.value.todas.size, "marca", "marcas"),
        onAtras = onAtras,
        snackbarHostState = snackbar,
        accionFlotante = {
            ExtendedFloatingActionButton(
                onClick = { mostrarDialogo = true },
                icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                text = { Text("Marca") },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Box(modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
                BarraBusqueda(
                    valor = estado.value.texto,
                    alCambiar = vm::onTexto,
                    placeholder = "Buscar marca",
                )
            }

            // Two empty cases are kept apart. If no brands exist, the screen shows "Sin marcas"
            // and a hint. If brands exist but the search leaves none visible, for example 3 in
            // todas and 0 in visibles, it shows "Sin resultados" with no detail.
            if (estado.value.visibles.isEmpty()) {
                EstadoVacio(
                    titulo = if (estado.value.todas.isEmpty()) "Sin marcas" else "Sin resultados",
                    detalle = if (estado.value.todas.isEmpty()) {
                        "Se crean solas al importar un catálogo, o podés agregarlas a mano."
                    } else {
                        null
                    },
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 4.dp, bottom = 90.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Items are keyed by id, so each row's composition follows its brand when the
                    // filter reorders or removes rows. Ids must be unique within visibles, because
                    // duplicate keys make LazyColumn throw.
                    items(estado.value.visibles, key = { it.id }) { marca ->
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(start = 14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(marca.nombre, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                                IconButton(onClick = { editando = marca }) {
                                    Icon(Icons.Filled.Edit, contentDescription = "Editar")
                                }
                                // Deletion is sent straight to the view model with no confirmation
                                // step.
                                IconButton(onClick = { vm.borrar(marca.id) }) {
                                    Icon(Icons.Filled.Delete, contentDescription = "Borrar")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog opens either from the floating button, which sets mostrarDialogo, or from a row's
    // edit button, which sets editando. Both dialog callbacks clear both values, so it closes in
    // either case.
    if (mostrarDialogo || editando != null) {
        // A local copy of the delegated state allows the null check to smart-cast. The onGuardar
        // lambda also keeps the brand that was open, and passes id 0 when there is none.
        val marca = editando
        DialogoNombre(
            titulo = if (marca == null) "Nueva marca" else "Editar marca",
            nombreInicial = marca?.nombre ?: "",
            onGuardar = { nombre -> vm.guardar(marca?.id ?: 0L, nombre); mostrarDialogo = false; editando = null },
            onCancelar = { mostrarDialogo = false; editando = null },
        )
    }
}

/**
 * Keeps its own text state, seeded from nombreInicial only when the dialog first enters
 * composition. A later change to nombreInicial does not reset the field; each new opening starts
 * from the current name again because the caller removes the dialog on close.
 */
@Composable
fun DialogoNombre(
    titulo: String,
    nombreInicial: String,
    onGuardar: (String) -> Unit,
    onCancelar: () -> Unit,
) {
    var nombre by remember { mutableStateOf(nombreInicial) }
    // Guardar is enabled only for a non-blank name and hands back the trimmed text, so "  Acme "
    // is saved as "Acme". Tapping outside and Cancelar both go to onCancelar.
    AlertDialog(
        onDismissRequest = onCancelar,
        title = { Text(titulo) },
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
            TextButton(onClick = { onGuardar(nombre.trim()) }, enabled = nombre.isNotBlank()) {
                Text("Guardar")
            }
        },
        dismissButton = { TextButton(onClick = onCancelar) { Text("Cancelar") } },
    )
}
