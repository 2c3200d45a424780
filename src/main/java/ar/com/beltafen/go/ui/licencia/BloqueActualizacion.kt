/*
 * Renders the app-update block by collecting the state flow of the updater held by the app
 * container and drawing one layout per state variant. Every button calls back into that same
 * updater (download, cancel, install, open in the browser), and the resulting state change
 * recomposes the block. A private extension turns the download counters into the progress line,
 * with sizes formatted in megabytes by a helper.
 */
package ar.com.beltafen.go.ui.licencia

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.licencia.Actualizador
import ar.com.beltafen.go.licencia.EstadoActualizacion
import ar.com.beltafen.go.ui.comun.BotonGrande
import java.util.Locale

/**
 * "Buscar actualización" con barra de progreso.
 *
 * Según el estado del actualizador: Quieto → (tap) baja e instala el APK;
 * Descargando → progreso y opción de cancelar; Listo → "instalar" dispara el
 * instalador; Fallo → "reintentar" y, si corresponde, "abrir en el navegador".
 */
@Composable
fun BloqueActualizacion(url: String) {
    val context = LocalContext.current
    // Keyed on the context, so the container lookup runs again only when the context changes, not
    // on every recomposition.
    val actualizador = remember(context) {
        context.contenedor.actualizador
    }
    // Lifecycle-aware collection stops while the screen is below STARTED; each new state emitted
    // by the updater recomposes the when below.
    val estado by actualizador.estado.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Binding the state to s is what allows smart casts into each subclass, since the
        // delegated estado property cannot be smart-cast.
        when (val s = estado) {
            EstadoActualizacion.Quieto -> BotonGrande(
                texto = "DESCARGAR E INSTALAR",
                icono = Icons.Filled.Download,
                onClick = { actualizador.descargarEInstalar(url) }
            )

            is EstadoActualizacion.Descargando -> {
                // Copied into a local so the non-null check below also covers the value read
                // inside the progress lambda.
                val progreso = s.progreso
                if (progreso != null) {
                    // A known fraction draws a determinate bar; textoProgreso multiplies the same
                    // value by 100, so it is treated as 0..1.
                    LinearProgressIndicator(
                        progress = { progreso.toFloat() },
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    // With no fraction, the bar animates without a fixed position.
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                Spacer(Modifier.height(10.dp))
                Text(
                    text = s.textoProgreso(),
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                TextButton(onClick = { actualizador.cancelar() }) { Text("CANCELAR") }
            }

            is EstadoActualizacion.Listo -> {
                // A blank version falls back to the generic label, so the button never reads
                // "INSTALAR VERSIÓN " with nothing after it.
                BotonGrande(
                    texto = if (s.version.isNotBlank()) {
                        "INSTALAR VERSIÓN ${s.version}"
                    } else {
                        "INSTALAR ACTUALIZACIÓN"
                    },
                    icono = Icons.Filled.SystemUpdate,
                    onClick = { actualizador.instalar(context) }
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    text = "Si el teléfono pide permiso para instalar aplicaciones de " +
                        "esta fuente, activalo y volvé atrás: la instalación sigue sola. " +
                        "Tus datos no se tocan.",
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            is EstadoActualizacion.Fallo -> {
                Text(
                    text = s.mensaje,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(12.dp))
                // The retry reuses the same url as the first download.
                BotonGrande(
                    texto = "REINTENTAR DESCARGA",
                    icono = Icons.Filled.Download,
                    onClick = { actualizador.descargarEInstalar(url) }
                )
                // The browser button appears only when the failure state sets this flag.
                if (s.ofrecerNavegador) {
                    Spacer(Modifier.height(10.dp))
                    OutlinedButton(
                        onClick = { actualizador.abrirEnNavegador(context, url) },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("ABRIR EN EL NAVEGADOR") }
                }
            }
        }
    }
}

/** Línea de progreso: cuánto se bajó, de cuánto, y el porcentaje cuando se
 * conoce el tamaño total. */
private fun EstadoActualizacion.Descargando.textoProgreso(): String {
    val bajado = mega(bajados)
    // Worked example: progreso 0.45, total 10_485_760 and bajados 4_718_592 give "45 % (4,5 de
    // 10,0 MB)"; toInt truncates, so 0.999 shows 99 %.
    return when {
        // The percentage needs both a known fraction and a positive total; otherwise it falls
        // through to the cases below.
        progreso != null && total > 0L -> {
            val porciento = (progreso * 100).toInt()
            "Descargando la versión nueva... $porciento % ($bajado de ${mega(total)} MB)"
        }
        // Some bytes have arrived but the total is unknown, so only the downloaded amount is
        // shown.
        bajados > 0L -> "Descargando la versión nueva... $bajado MB"
        else -> "Conectando para descargar la versión nueva..."
    }
}

/**
 * Divides by 1_048_576 (2^20) and uses one decimal with the es-AR comma separator, so 1_572_864
 * bytes becomes "1,5".
 */
private fun mega(bytes: Long): String =
    String.format(Locale("es", "AR"), "%.1f", bytes / 1_048_576.0)
