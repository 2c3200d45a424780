/*
 * Form for creating or editing a customer. It builds a ClienteFormViewModel for id and draws every
 * field from its estado. Each change is sent back through a model on* callback, and guardar saves.
 * While estado.cargando is set, only a loading indicator is shown. Once estado.guardado turns
 * true, onSaved runs. Messages are shown once in a snackbar and then cleared with mensajeVisto.
 */
package ar.com.beltafen.go.ui.clientes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.entity.CondicionIva
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.Cargando
import ar.com.beltafen.go.ui.comun.ChipFiltro
import ar.com.beltafen.go.ui.comun.CampoTexto
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/** Alta o edición de un cliente: un campo por dato, condición de IVA, activo y «Guardar». */
@Composable
fun ClienteFormScreen(
    id: Long,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    val contenedor = getContenedor(LocalContext.current)
    // viewModel() keeps this instance across recompositions, so id is only read when the model is
    // first created.
    val model: ClienteFormViewModel = viewModel(
        factory = viewModelFactory { initializer { ClienteFormViewModel(contenedor, id) } },
    )
    // Recomposes on each new estado, and collection pauses while the screen is below STARTED.
    val estado by model.estado.collectAsStateWithLifecycle()
    val mensajes = remember { SnackbarHostState() }

    // Guardado: se vuelve a la pantalla anterior.
    LaunchedEffect(estado.guardado) { if (estado.guardado) onSaved() }
    // A new message cancels the snackbar currently showing. The message is cleared only after
    // showSnackbar returns, so the same text can appear again later.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            mensajes.showSnackbar(it)
            model.mensajeVisto()
        }
    }

    // The subtitle shows the balance only when it is not zero. A balance of 0 shows no subtitle,
    // and negative balances do show one.
    PantallaBeltafen(
        titulo = if (estado.esNuevo) "Nuevo cliente" else "Editar cliente",
        subtitulo = if (estado.saldoCent != 0L) "Saldo ${Formatos.moneda(estado.saldoCent)}" else null,
        onAtras = onBack,
        snackbarHostState = mensajes,
    ) { relleno ->
        if (estado.cargando) {
            // Returning early from the content lambda hides the form until loading ends, so fields
            // are never drawn from a half-loaded estado.
            Cargando(Modifier.padding(relleno))
            return@PantallaBeltafen
        }
        Column(
            Modifier.fillMaxSize().padding(relleno).verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            CampoTexto(estado.codigo, model::onCodigo, "Código")
            CampoTexto(estado.nombre, model::onNombre, "Nombre")
            // KeyboardType.Number only picks the keyboard. It does not reject other characters, so
            // any checking is left to the model.
            CampoTexto(estado.documento, model::onDocumento, "Documento (DNI o CUIT)", teclado = KeyboardType.Number)
            CampoTexto(estado.telefono, model::onTelefono, "Teléfono", teclado = KeyboardType.Phone)
            CampoTexto(estado.direccion, model::onDireccion, "Dirección")
            CampoTexto(estado.observaciones, model::onObservaciones, "Observaciones")
            Text("Condición frente al IVA", style = MaterialTheme.typography.labelLarge)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The first two CondicionIva entries go on this row and the rest on the next. The
                // split follows the enum's declaration order, so reordering the entries changes
                // which row each chip lands on.
                CondicionIva.entries.take(2).forEach { c ->
                    ChipFiltro(c.etiqueta, estado.condicionIva == c) { model.onCondicionIva(c) }
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CondicionIva.entries.drop(2).forEach { c ->
                    ChipFiltro(c.etiqueta, estado.condicionIva == c) { model.onCondicionIva(c) }
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Activo")
                // The switch only shows estado.activo and reports changes to the model, so it
                // flips only once the model updates estado.
                Switch(checked = estado.activo, onCheckedChange = model::onActivo)
            }
            // Disabled while guardando, so a second tap cannot start another save before the first
            // one ends.
            BotonGrande(
                texto = if (estado.guardando) "Guardando…" else "Guardar",
                enabled = !estado.guardando,
                onClick = model::guardar,
            )
        }
    }
}
