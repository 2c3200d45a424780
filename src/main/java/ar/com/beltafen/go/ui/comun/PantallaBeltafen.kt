package ar.com.beltafen.go.ui.comun

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * Armazón de cada pantalla: barra superior con título, subtítulo opcional,
 * botón de volver (si hay [onAtras]) y acciones; botón flotante y mensajes
 * opcionales. El [contenido] recibe el relleno que deja la barra.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PantallaBeltafen(
    titulo: String,
    subtitulo: String? = null,
    onAtras: (() -> Unit)? = null,
    acciones: @Composable () -> Unit = ComposableSingletons.sinAcciones,
    accionFlotante: @Composable () -> Unit = ComposableSingletons.sinAccionFlotante,
    snackbarHostState: SnackbarHostState? = null,
    contenido: @Composable (PaddingValues) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(titulo, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        if (!subtitulo.isNullOrBlank()) {
                            Text(
                                subtitulo,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                },
                navigationIcon = if (onAtras != null) {
                    { IconButton(onClick = onAtras, content = ComposableSingletons.iconoVolver) }
                } else {
                    ComposableSingletons.sinBotonAtras
                },
                actions = { acciones() },
            )
        },
        floatingActionButton = accionFlotante,
        snackbarHost = { if (snackbarHostState != null) SnackbarHost(snackbarHostState) },
        content = contenido,
    )
}
