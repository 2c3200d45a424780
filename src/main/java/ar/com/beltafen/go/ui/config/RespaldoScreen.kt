package ar.com.beltafen.go.ui.config

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.DialogoConfirmacion
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.comun.TarjetaBeltafen

/** Copia de seguridad: guardarla en el teléfono, mandarla, o restaurar una copia elegida. */
@Composable
fun RespaldoScreen(onBack: () -> Unit) {
    val contexto = LocalContext.current
    val contenedor = getContenedor(contexto)
    val model: RespaldoViewModel = viewModel(
        factory = viewModelFactory { initializer { RespaldoViewModel(contenedor) } },
    )
    val estado by model.estado.collectAsStateWithLifecycle()
    val mensajes = remember { SnackbarHostState() }
    // Archivo elegido para restaurar, a la espera de la confirmación.
    var aRestaurar by remember { mutableStateOf<Uri?>(null) }

    val guardarComo = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { destino -> if (destino != null) model.exportar(destino) }
    val elegirCopia = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { origen -> aRestaurar = origen }

    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            mensajes.showSnackbar(it)
            model.mensajeVisto()
        }
    }

    PantallaBeltafen(
        titulo = "Copia de seguridad",
        onAtras = onBack,
        snackbarHostState = mensajes,
    ) { relleno ->
        Column(
            Modifier.fillMaxSize().padding(relleno).verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (estado.trabajando) LinearProgressIndicator(Modifier.fillMaxWidth())
            Text(
                "La copia guarda todo: artículos, ventas, clientes, caja y configuración.",
                style = MaterialTheme.typography.bodyMedium,
            )
            BotonGrande(
                texto = "Guardar copia en el teléfono",
                enabled = !estado.trabajando,
                onClick = { guardarComo.launch(model.nombreSugerido()) },
            )
            OutlinedButton(
                onClick = { model.compartir(contexto) },
                enabled = !estado.trabajando,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Enviar la copia") }
            OutlinedButton(
                onClick = { elegirCopia.launch(arrayOf("*/*")) },
                enabled = !estado.trabajando,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Restaurar una copia") }
            // Tras restaurar, la app tiene que volver a abrirse para leer la base nueva.
            if (estado.restaurado) {
                TarjetaBeltafen(Modifier.fillMaxWidth()) {
                    Text("Copia restaurada", style = MaterialTheme.typography.titleMedium)
                    Text("Cerrá y volvé a abrir BELTAFEN GO para ver los datos restaurados.")
                }
            }
        }
    }

    aRestaurar?.let { origen ->
        DialogoConfirmacion(
            titulo = "Restaurar copia",
            mensaje = "Los datos actuales se reemplazan por los de la copia elegida. ¿Seguimos?",
            textoConfirmar = "Restaurar",
            destructivo = true,
            onConfirmar = {
                aRestaurar = null
                model.restaurar(origen)
            },
            onCancelar = { aRestaurar = null },
        )
    }
}
