/*
 * Screen for registering a customer payment, then viewing or sharing the receipt that results. It
 * builds a ReciboViewModel for clienteId from the app container and redraws from the estado it
 * exposes. Edits go back to the model through its on* callbacks. While estado.reciboId is null the
 * payment form is shown. Once it is set, a result view replaces the form. Each estado.mensaje is
 * shown once in a snackbar and then cleared through mensajeVisto.
 */
package ar.com.beltafen.go.ui.cc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.CampoImporte
import ar.com.beltafen.go.ui.comun.CampoTexto
import ar.com.beltafen.go.ui.comun.ChipFiltro
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * Registrar pago de un cliente: importe (viene con la deuda), medio de pago y observaciones.
 * Emitido el recibo, se lo puede ver o mandar por WhatsApp.
 */
@Composable
fun ReciboFormScreen(
    clienteId: Long,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    val contexto = LocalContext.current
    val contenedor = getContenedor(contexto)
    // A factory is needed because ReciboViewModel takes constructor arguments. viewModel() returns
    // the same instance on recomposition, so the initializer and its captured clienteId apply only
    // when the model is first created.
    val model: ReciboViewModel = viewModel(
        factory = viewModelFactory { initializer { ReciboViewModel(contenedor, clienteId) } },
    )
    // Collection pauses while the lifecycle is below STARTED, so estado may lag until the screen
    // is visible again.
    val estado by model.estado.collectAsStateWithLifecycle()
    val mensajes = remember { SnackbarHostState() }

    // Keyed on the message text, so a new message cancels and restarts the effect. showSnackbar
    // suspends until the snackbar is dismissed or times out. Only then is the message cleared,
    // which lets the same text show again later.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            mensajes.showSnackbar(it)
            model.mensajeVisto()
        }
    }

    PantallaBeltafen(
        titulo = "Registrar pago",
        subtitulo = estado.cliente?.nombre,
        onAtras = onBack,
        snackbarHostState = mensajes,
    ) { relleno ->
        Column(
            Modifier.fillMaxSize().padding(relleno).verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Shows 0 while the customer is still null.
            FilaDato("Saldo actual", Formatos.moneda(estado.cliente?.saldoCent ?: 0L), destacado = true)
            val reciboId = estado.reciboId
            // A non-null reciboId means the payment is already registered, so the inputs are
            // removed and the screen cannot register it twice.
            if (reciboId == null) {
                CampoImporte(estado.importe, model::onImporte, "Importe")
                Text("Medio de pago", style = MaterialTheme.typography.labelLarge)
                // Chips are laid out in rows of up to three. For example, five medios give one row
                // of 3 and one row of 2. The selected chip is matched by id, not by object
                // equality.
                estado.medios.chunked(3).forEach { fila ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        fila.forEach { medio ->
                            ChipFiltro(medio.nombre, estado.medioElegido?.id == medio.id) { model.onMedio(medio) }
                        }
                    }
                }
                CampoTexto(estado.observaciones, model::onObservaciones, "Observaciones")
                // Lo cobrado entra a la caja sólo si hay una abierta.
                if (!estado.cajaAbierta) {
                    // This is only a warning: the Registrar button stays enabled without an open
                    // caja.
                    Text(
                        "No hay caja abierta: el cobro no se suma a la caja del día.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // Disabled while guardando, so a second tap cannot start another registration
                // before the first one ends.
                BotonGrande(
                    texto = if (estado.guardando) "Registrando…" else "Registrar",
                    enabled = !estado.guardando,
                    onClick = model::registrar,
                )
            } else {
                Text(
                    "Recibo registrado por ${Formatos.moneda(estado.importeCent)}.",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The Context is passed through because the model needs it for these actions.
                    // The two buttons split the row evenly with weight 1f.
                    OutlinedButton(
                        onClick = { model.verRecibo(contexto) },
                        modifier = Modifier.weight(1f),
                        content = verReciboText,
                    )
                    OutlinedButton(
                        onClick = { model.compartirRecibo(contexto) },
                        modifier = Modifier.weight(1f),
                        content = whatsAppText,
                    )
                }
                // Only calls onSaved. Leaving the screen is up to the caller.
                BotonGrande(texto = "Listo", onClick = onSaved)
            }
        }
    }
}
