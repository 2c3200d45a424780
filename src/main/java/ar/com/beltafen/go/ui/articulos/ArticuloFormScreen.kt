/*
 * Compose form for creating or editing one article, drawn from the state that
 * ArticuloFormViewModel publishes. Each field shows a value from that state and sends every edit
 * straight back to the ViewModel, so the screen keeps no field values of its own. Messages are
 * shown as snackbars and then acknowledged, and a true guardado flag hands control back through
 * onSaved. While the scan flag is set, the camera scanner replaces the whole form, and the form
 * returns when the ViewModel clears that flag.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ar.com.beltafen.go.data.db.entity.AlicuotaIva
import ar.com.beltafen.go.ui.comun.EscanerCodigo
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.comun.vmBeltafen

/**
 * Alta y edición de un artículo ([id] 0 = nuevo). Costo, margen y precio se
 * recalculan entre sí en el ViewModel; el código de barras se puede leer con la cámara.
 */
@Composable
fun ArticuloFormScreen(
    id: Long,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    // The factory passes id to the ViewModel, which also decides from it whether the form is new,
    // as esNuevo shows.
    val vm = vmBeltafen { ArticuloFormViewModel(it, id) }
    // Collection stops while the lifecycle is below STARTED, so the state is not collected in the
    // background.
    val e by vm.estado.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }

    // showSnackbar suspends until the snackbar is dismissed, so mensajeVisto runs only after the
    // message has been seen; if mensaje changes first, the effect restarts and shows the new
    // message instead.
    LaunchedEffect(e.mensaje) {
        e.mensaje?.let { snackbar.showSnackbar(it); vm.mensajeVisto() }
    }
    // Keyed on guardado, so onSaved runs once when the flag turns true, not on every
    // recomposition.
    LaunchedEffect(e.guardado) { if (e.guardado) onSaved() }

    // El escáner ocupa toda la pantalla hasta que lee un código o se cierra.
    if (e.escaneando) {
        // The scanner's callbacks go to the ViewModel, which ends scanning by clearing escaneando
        // after a read or a close.
        Box(Modifier.fillMaxSize()) {
            EscanerCodigo(
                modifier = Modifier.fillMaxSize(),
                onCodigo = vm::onCodigoLeido,
                onCerrar = vm::cerrarEscaner,
            )
        }
        // Returning here means the scaffold and form are not composed while scanning; their values
        // come back from the ViewModel state afterwards.
        return
    }

    PantallaBeltafen(
        titulo = if (e.esNuevo) "Nuevo artículo" else "Editar artículo",
        subtitulo = if (e.esNuevo) null else e.codigo,
        onAtras = onBack,
        snackbarHostState = snackbar,
    ) { relleno ->
        if (e.cargando) {
            // The form is withheld while cargando is set, so an article being edited isn't shown
            // with its fields still empty.
            Box(Modifier.fillMaxSize().padding(relleno), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else Column(
            Modifier
                .fillMaxSize()
                .padding(relleno)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each On...Function(vm) is passed as the field's onCambio, so every keystroke reaches
            // the ViewModel.
            Campo("Código", e.codigo, OnCodigoFunction(vm))
            // The barcode field has a numeric keyboard and a trailing button that switches the
            // screen into scanner mode.
            Campo(
                "Código de barras", e.codigoBarras, OnCodigoBarrasFunction(vm),
                teclado = KeyboardType.Number,
                accion = {
                    IconButton(
                        onClick = AbrirEscanerFunction(vm),
                        content = ComposableSingletonsArticuloFormScreen.`getLambda$_1362619737$app_release`(),
                    )
                },
            )
            Campo("Descripción", e.descripcion, OnDescripcionFunction(vm))
            // A null rubro shows "Sin rubro", and the choices come from the list the ViewModel
            // holds in its state.
            Selector(
                etiqueta = "Rubro",
                valor = e.rubro?.nombre ?: "Sin rubro",
                opciones = e.rubros,
                nombre = { it.nombre },
                onElegir = OnRubroFunction(vm),
            )
            Selector(
                etiqueta = "Marca",
                valor = e.marca?.nombre ?: "Sin marca",
                opciones = e.marcas,
                nombre = { it.nombre },
                onElegir = OnMarcaFunction(vm),
            )
            // Both boxes get weight 1f, so cost and margin split the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.weight(1f)) {
                    Campo("Costo", e.costo, OnCostoFunction(vm), teclado = KeyboardType.Decimal)
                }
                Box(Modifier.weight(1f)) {
                    Campo("Margen %", e.margen, OnMargenFunction(vm), teclado = KeyboardType.Decimal)
                }
            }
            // The price field also takes decimal input; what is typed goes to the ViewModel like
            // any other field.
            Campo("Precio de venta", e.precio, OnPrecioFunction(vm), teclado = KeyboardType.Decimal)
            // Every AlicuotaIva entry is offered, in declaration order, each shown by its label.
            Selector(
                etiqueta = "IVA",
                valor = e.iva.etiqueta,
                opciones = AlicuotaIva.entries,
                nombre = { it.etiqueta },
                onElegir = OnIvaFunction(vm),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.weight(1f)) {
                    Campo("Stock", e.stock, OnStockFunction(vm), teclado = KeyboardType.Decimal)
                }
                Box(Modifier.weight(1f)) {
                    Campo("Stock mínimo", e.stockMinimo, OnStockMinimoFunction(vm), teclado = KeyboardType.Decimal)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Activo", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                Switch(checked = e.activo, onCheckedChange = OnActivoFunction(vm))
            }
            // The button is disabled while guardando is true, so a second tap can't start another
            // save.
            Button(
                onClick = vm::guardar,
                enabled = !e.guardando,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) { Text("Guardar") }
        }
    }
}

/** Un campo de texto de una línea con su etiqueta y, si se da, una [accion] al final. */
@Composable
private fun Campo(
    etiqueta: String,
    valor: String,
    onCambio: (String) -> Unit,
    teclado: KeyboardType = KeyboardType.Text,
    accion: (@Composable () -> Unit)? = null,
) {
    // When accion is null, trailingIcon is null and the field shows no trailing content.
    OutlinedTextField(
        value = valor,
        onValueChange = onCambio,
        label = { Text(etiqueta) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = teclado),
        trailingIcon = accion,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Un valor elegido de una lista desplegable. */
@Composable
private fun <T> Selector(
    etiqueta: String,
    valor: String,
    opciones: List<T>,
    nombre: (T) -> String,
    onElegir: (T) -> Unit,
) {
    // The open flag is local and remembered per Selector, so each dropdown opens and closes on its
    // own.
    var abierto by remember { mutableStateOf(false) }
    Box {
        // The field is read-only and disabled, so it takes no focus or typing; the clickable
        // modifier opens the menu instead.
        OutlinedTextField(
            value = valor,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            label = { Text(etiqueta) },
            modifier = Modifier.fillMaxWidth().clickable { abierto = true },
        )
        // Tapping outside closes the menu without a choice, and an empty option list opens a menu
        // with no items.
        DropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
            opciones.forEach { opcion ->
                DropdownMenuItem(
                    text = { Text(nombre(opcion)) },
                    onClick = { abierto = false; onElegir(opcion) },
                )
            }
        }
    }
}
