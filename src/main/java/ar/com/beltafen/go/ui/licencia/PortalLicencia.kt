package ar.com.beltafen.go.ui.licencia

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ar.com.beltafen.go.contenedor

/**
 * Puerta de entrada de la app: mientras la licencia (o la demo) no permite el uso, muestra
 * [PantallaLicencia]; cuando lo permite, el [content] de la app. Los avisos remotos se
 * muestran de a uno y se marcan como leídos al aceptarlos.
 */
@Composable
fun PortalLicencia(content: @Composable () -> Unit) {
    val licencia = LocalContext.current.contenedor.licencia
    val estado by licencia.estado.collectAsStateWithLifecycle()

    // Al volver al frente se reevalúa el acceso y se consulta si corresponde.
    LifecycleResumeEffect(licencia) {
        licencia.alVolverAlFrente()
        onPauseOrDispose { }
    }

    when {
        // Hasta cargar el estado guardado no se sabe si hay acceso.
        !estado.listo -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        estado.puedeUsar -> content()
        else -> PantallaLicencia(
            estado = estado,
            onSolicitar = licencia::solicitarActivacion,
            onVerificar = licencia::verificarAhora,
            onUsarDemo = licencia::usarModoDemo,
            bloqueActualizacion = { BloqueActualizacion(estado.local.urlDescarga) },
        )
    }

    estado.avisos.firstOrNull()?.let { aviso ->
        DialogoAviso(aviso, onAceptar = { licencia.marcarAvisoLeido(aviso.id) })
    }
}
