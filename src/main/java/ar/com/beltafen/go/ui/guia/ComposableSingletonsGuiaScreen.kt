/*
 * Holds the guide screen's fixed icons and texts as top-level composable lambdas. Each is created
 * once and reused at every use site. Lambdas with a RowScope receiver can only be invoked inside a
 * row scope, where their children are laid out side by side.
 */
package ar.com.beltafen.go.ui.guia

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val iconoCerrarGuia: @Composable () -> Unit = { Icon(Icons.Default.Close, "Cerrar guía") }

/**
 * The icon has a null description because the "Anterior" text beside it already names the action.
 * The row places the 16dp icon, a 4dp gap and the text in that order.
 */
internal val etiquetaAnterior: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(4.dp))
    Text("Anterior")
}

internal val textoBuscarManual: @Composable () -> Unit = { Text("Buscar en el manual") }

internal val textoEjemplosBusqueda: @Composable () -> Unit = { Text("Cliente, lector, caja, copia…") }

/**
 * A null description marks the icon as decorative, so accessibility services skip it.
 */
internal val iconoBuscar: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }

/**
 * This label differs from iconoCerrarGuia's so screen readers can tell the two close buttons
 * apart.
 */
internal val iconoCerrarCaptura: @Composable () -> Unit = { Icon(Icons.Default.Close, "Cerrar captura") }

internal val textoAlejar: @Composable RowScope.() -> Unit = { Text("Alejar") }

internal val textoAcercar: @Composable RowScope.() -> Unit = { Text("Acercar") }

/**
 * Uses a 20dp icon and an 8dp gap, both larger than in etiquetaAnterior.
 */
internal val etiquetaVerManual: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.MenuBook,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text("Ver manual ilustrado")
}

internal val textoMostrarAlIniciar: @Composable () -> Unit = { Text("Mostrar guía al iniciar") }

internal val aclaracionMostrarAlIniciar: @Composable () -> Unit = {
    Text("Una vez al abrir la app, con el siguiente tema del recorrido.")
}

internal val textoEmpezarGuia: @Composable RowScope.() -> Unit = { Text("Empezar la guía desde el principio") }
