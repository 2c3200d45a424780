package ar.com.beltafen.go.ui.licencia

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * Pantalla de licencia y modo demo. Lee el estado del servicio de licencia
 * y ofrece solicitar la activación o verificarla en el momento.
 */
@Composable
fun LicenciaScreen(onAtras: () -> Unit) {
    val contenedor = LocalContext.current.contenedor
    val licencia = contenedor.licencia

    // Collection pauses while the lifecycle is below STARTED and resumes with the current value,
    // so the screen shows fresh state on return.
    val estado by licencia.estado.collectAsStateWithLifecycle()

    PantallaBeltafen(
        titulo = "Licencia y modo demo",
        onAtras = onAtras,
    ) { relleno ->
        // Referencias estables, recordadas por instancia del servicio.
        val onActivar = remember(licencia) { licencia::solicitarActivacion }
        val onVerificar = remember(licencia) { licencia::verificarAhora }
        // Keeping the callbacks stable across recompositions lets PantallaLicencia skip when only
        // unrelated state changes.
        PantallaLicencia(
            estado = estado,
            onSolicitar = onActivar,
            onVerificar = onVerificar,
            modifier = Modifier.padding(relleno),
        )
    }
}
