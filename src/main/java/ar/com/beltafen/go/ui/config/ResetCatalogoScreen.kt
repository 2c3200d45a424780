/*
 * Lets the user empty chosen parts of the catalog (articles, rubros, marcas) before importing a
 * fresh CSV, and offers a quick cleanup of marcas and rubros that no article uses. The screen
 * reads one `estado` from `ResetCatalogoViewModel`: `resumen` holds the counts, `pedido` holds
 * which of the three boxes are ticked, and `trabajando`, `cargando` and `mensaje` drive progress,
 * button enabling and snackbars. Ticking a row goes through `onArticulos`, `onRubros` or
 * `onMarcas`. The red button only opens a dialog, and `model.vaciar()` runs only after the keyword
 * is typed there. Any message the model publishes is shown once in a snackbar and then reported
 * back with `mensajeVisto`.
 */
package ar.com.beltafen.go.ui.config

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.domain.PedidoVaciado
import ar.com.beltafen.go.domain.ResumenCatalogo
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * The confirmation dialog compares the typed text with this word after trimming and ignoring case,
 * so " borrar " also enables the confirm button.
 */
private const val PALABRA_CLAVE = "BORRAR"

@Composable
fun ResetCatalogoScreen(
    onAtras: () -> Unit,
    onImportar: () -> Unit,
    onRespaldo: () -> Unit,
) {
    val contenedor = getContenedor(LocalContext.current)
    // `viewModel` builds the model through this factory only when no instance exists yet for the
    // current owner. Later recompositions get the same model, so the initializer lambda and its
    // `contenedor` are used only on first creation.
    val model: ResetCatalogoViewModel = viewModel(factory = viewModelFactory {
        initializer { ResetCatalogoViewModel(contenedor) }
    })
    // Collection pauses while the lifecycle is below STARTED, so the screen stops reacting to
    // state changes in the background and picks up the latest value on return.
    val estado by model.estado.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Whether the typed confirmation dialog is open is kept only in this composition, not in the
    // model. It is held with `remember`, so it does not survive the composable leaving the
    // composition.
    var mostrarDialogo by remember { mutableStateOf(false) }

    // The effect is keyed on the message text, so each new non-null message starts it again.
    // `showSnackbar` suspends until the snackbar goes away, and only then is `mensajeVisto`
    // called. If the message changes while a snackbar is up, the running effect is cancelled and
    // the new one takes over.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            snackbarHostState.showSnackbar(it)
            model.mensajeVisto()
        }
    }

    PantallaBeltafen(
        titulo = "Vaciar el catálogo",
        subtitulo = "Para volver a importarlo limpio",
        onAtras = onAtras,
        snackbarHostState = snackbarHostState,
    ) { relleno ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(relleno)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            AvisoQueSeBorra()

            OutlinedButton(
                onClick = onRespaldo,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Respaldo y restauración") }

            // `trabajando` also disables every action control below, so the bar and the disabled
            // buttons appear and disappear together.
            if (estado.trabajando) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())

            // The quick cleanup card is composed only when the summary reports leftovers, so with
            // nothing unused the screen goes straight to the full emptying section.
            if (estado.resumen.haySobrantes) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
                Text("Limpieza rápida", style = MaterialTheme.typography.titleMedium)
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.tertiaryContainer,
                    ),
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.CleaningServices, contentDescription = null)
                            Spacer(Modifier.padding(horizontal = 5.dp))
                            Text(
                                "Hay ${Formatos.plural(estado.resumen.marcasSinUso, "marca", "marcas")} " +
                                    "y ${Formatos.plural(estado.resumen.rubrosSinUso, "rubro", "rubros")} " +
                                    "que no usa ningún artículo.",
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        Spacer(Modifier.padding(vertical = 4.dp))
                        Text(
                            "Si lo que te sobran son marcas viejas, con esto alcanza: " +
                                "no toca ningún artículo ni ninguna venta.",
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // `limpiarSueltos` is called directly from the button, with no keyword
                        // step, unlike the emptying below.
                        Spacer(Modifier.padding(vertical = 4.dp))
                        // Sin diálogo de confirmación: solo saca lo que no usa
                        // ningún artículo.
                        OutlinedButton(
                            onClick = { model.limpiarSueltos() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !estado.trabajando,
                        ) { Text("Limpiar las sin uso") }
                    }
                }
            }

            // ---- El borrado de a una ---------------------------
            HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
            Text("Vaciar de una", style = MaterialTheme.typography.titleMedium)
            Text(
                "Elegí qué se borra. Después importás el CSV nuevo y el catálogo " +
                    "queda exactamente con lo que trae el archivo.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // Each row is enabled only when no job is running and its count is above zero, so a
            // type with zero items cannot be toggled. A row that is already ticked still shows as
            // ticked.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column {
                    FilaVaciar(
                        titulo = "Artículos",
                        detalle = "Hay ${Formatos.plural(estado.resumen.articulos, "artículo", "artículos")}. " +
                            "Se van también sus " +
                            Formatos.plural(estado.resumen.movimientosStock, "movimiento", "movimientos") +
                            " de stock.",
                        marcado = estado.pedido.articulos,
                        habilitado = !estado.trabajando && estado.resumen.articulos > 0,
                        onMarcar = { model.onArticulos(it) },
                    )
                    HorizontalDivider()
                    FilaVaciar(
                        titulo = "Rubros",
                        detalle = "Hay ${Formatos.plural(estado.resumen.rubros, "rubro", "rubros")}.",
                        marcado = estado.pedido.rubros,
                        habilitado = !estado.trabajando && estado.resumen.rubros > 0,
                        onMarcar = { model.onRubros(it) },
                    )
                    HorizontalDivider()
                    FilaVaciar(
                        titulo = "Marcas",
                        detalle = "Hay ${Formatos.plural(estado.resumen.marcas, "marca", "marcas")}.",
                        marcado = estado.pedido.marcas,
                        habilitado = !estado.trabajando && estado.resumen.marcas > 0,
                        onMarcar = { model.onMarcas(it) },
                    )
                }
            }

            // The notices are derived from the same `estado` as the rows, so they change as soon
            // as a box is toggled.
            ConsecuenciasDe(estado)

            // Enabling needs at least one type chosen (`!pedido.vacio`) and no running or loading
            // job. Pressing it only sets `mostrarDialogo`; nothing is deleted from here.
            BotonGrande(
                texto = "VACIAR LO ELEGIDO",
                enabled = !estado.trabajando && !estado.pedido.vacio && !estado.cargando,
                color = MaterialTheme.colorScheme.error,
                onClick = { mostrarDialogo = true },
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
            OutlinedButton(
                onClick = onImportar,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Importar CSV") }
            Spacer(Modifier.padding(vertical = 6.dp))
        }
    }

    // The dialog sits outside `PantallaBeltafen` and reads the current `pedido` and `resumen`. On
    // confirm it is closed first and then `vaciar()` is started, so it does not stay on screen
    // while the job runs.
    if (mostrarDialogo) {
        DialogoEscribirBorrar(
            vaciado = estado.pedido,
            catalogo = estado.resumen,
            onConfirmar = {
                mostrarDialogo = false
                model.vaciar()
            },
            onCancelar = { mostrarDialogo = false },
        )
    }
}

/**
 * A fixed warning card with no state: it lists what emptying never touches (sales history, cash
 * movements, current accounts and stored cash).
 */
@Composable
private fun AvisoQueSeBorra() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
        ),
    ) {
        Text(
            "Esto solo saca del catálogo. Las ventas del historial, el movimiento de " +
                "caja, las cuentas corrientes y el efectivo guardado no se tocan: " +
                "lo que ya vendiste sigue estando.",
            modifier = Modifier.padding(14.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Las consecuencias de lo elegido, en una tarjeta debajo de las tres filas.
 * Si no hay ninguna, no muestra nada.
 */
@Composable
private fun ConsecuenciasDe(reset: EstadoReset) {
    // Up to three notices are built, each with its own test on the ticked boxes. Example: articles
    // and rubros ticked, marcas not, 4 marcas loaded. The first notice appears, the second is
    // skipped because articles are ticked, and the third appears because marcas are not ticked and
    // their count 4 is above zero.
    val pedido = reset.pedido
    val avisos = buildList {
        if (pedido.articulos) {
            // Los costos, los precios y el stock no vienen en el CSV.
            add(
                "Se borran los costos, los precios y el stock de los " +
                    "${Formatos.plural(reset.resumen.articulos, "artículo", "artículos")}. " +
                    "El CSV no los trae: después de importar hay que cargarlos de nuevo.",
            )
        }
        // This applies only when articles stay but their rubros or marcas go, so the remaining
        // articles are left without that reference. `when` picks the wording: both ticked gives
        // "sin rubro y sin marca", only rubros gives "sin rubro", otherwise only marcas is ticked.
        if (!pedido.articulos && (pedido.rubros || pedido.marcas)) {
            val donde = when {
                pedido.rubros && pedido.marcas -> "sin rubro y sin marca"
                pedido.rubros -> "sin rubro"
                else -> "sin marca"
            }
            add(
                "Los ${Formatos.plural(reset.resumen.articulos, "artículo", "artículos")} " +
                    "que quedan van a aparecer $donde hasta que importes el CSV nuevo.",
            )
        }
        // This notice is shown when articles are deleted but loaded marcas are not. Nothing
        // equivalent is shown for rubros left unticked.
        if (pedido.articulos && !pedido.marcas && reset.resumen.marcas > 0) {
            add(
                "Las ${Formatos.plural(reset.resumen.marcas, "marca", "marcas")} " +
                    "van a quedar cargadas aunque no las use nadie. Si lo que querés es " +
                    "sacarte las marcas de encima, marcalas también.",
            )
        }
    }
    // With no notices, nothing is emitted at all, not even an empty card.
    if (avisos.isEmpty()) return

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        ),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            // The spacer goes only before the second and later items, so there is no gap above the
            // first bullet.
            avisos.forEachIndexed { i, texto ->
                if (i > 0) Spacer(Modifier.padding(vertical = 3.dp))
                Text("• $texto", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * One tickable row. Tapping anywhere on the row calls `onMarcar` with the opposite of `marcado`.
 * Tapping the checkbox calls it with the checkbox's new value. Both go through the same callback,
 * and `habilitado` disables both.
 */
@Composable
private fun FilaVaciar(
    titulo: String,
    detalle: String,
    marcado: Boolean,
    habilitado: Boolean,
    onMarcar: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = habilitado) { onMarcar(!marcado) }
            .padding(end = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = marcado, onCheckedChange = onMarcar, enabled = habilitado)
        Column(modifier = Modifier.padding(vertical = 8.dp)) {
            Text(titulo, style = MaterialTheme.typography.bodyLarge)
            Text(
                detalle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * A confirmation step for the emptying. The confirm button stays disabled until the text field
 * matches `PALABRA_CLAVE`, and only then can `onConfirmar` run.
 */
@Composable
private fun DialogoEscribirBorrar(
    vaciado: PedidoVaciado,
    catalogo: ResumenCatalogo,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // The dialog leaves the composition whenever it is closed, so the typed text starts empty each
    // time it is opened again.
    var texto by remember { mutableStateOf("") }
    // The list is rebuilt on every recomposition from what is ticked, in the fixed order articles,
    // rubros, marcas. Example: articles and marcas ticked give two plural phrases, joined below
    // with ", ".
    val queSeBorra = buildList {
        if (vaciado.articulos) add(Formatos.plural(catalogo.articulos, "artículo", "artículos"))
        if (vaciado.rubros) add(Formatos.plural(catalogo.rubros, "rubro", "rubros"))
        if (vaciado.marcas) add(Formatos.plural(catalogo.marcas, "marca", "marcas"))
    }

    // Dismissing by back or by tapping outside uses the same path as Cancelar, so it only closes
    // the dialog.
    AlertDialog(
        onDismissRequest = onCancelar,
        title = { Text("Vaciar el catálogo") },
        text = {
            Column(modifier = Modifier.imePadding()) {
                Text(
                    "Se van a borrar ${queSeBorra.joinToString(", ")}. " +
                        "Las ventas, la caja y las cuentas corrientes no se tocan.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.padding(vertical = 6.dp))
                Text(
                    "Escribí $PALABRA_CLAVE para confirmar.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.padding(vertical = 4.dp))
                OutlinedTextField(
                    value = texto,
                    onValueChange = { texto = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = onConfirmar,
                enabled = texto.trim().equals(PALABRA_CLAVE, ignoreCase = true),
            ) { Text("Vaciar") }
        },
        dismissButton = {
            TextButton(onClick = onCancelar) { Text("Cancelar") }
        },
    )
}
