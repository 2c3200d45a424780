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

internal val `lambda-1`: @Composable () -> Unit = { Icon(Icons.Default.Close, "Cerrar guía") }

/**
 * The icon has a null description because the "Anterior" text in the same row labels it, so
 * accessibility services skip the icon.
 */
internal val `lambda-2`: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(4.dp))
    Text("Anterior")
}

internal val `lambda-3`: @Composable () -> Unit = { Text("Buscar en el manual") }

internal val `lambda-4`: @Composable () -> Unit = { Text("Cliente, lector, caja, copia…") }

/**
 * The null description makes accessibility services skip this icon.
 */
internal val `lambda-5`: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }

/**
 * This differs from the "Cerrar guía" description, so screen readers can tell the two close icons
 * apart.
 */
internal val `lambda-6`: @Composable () -> Unit = { Icon(Icons.Default.Close, "Cerrar captura") }

internal val `lambda-7`: @Composable RowScope.() -> Unit = { Text("Alejar") }

internal val `lambda-8`: @Composable RowScope.() -> Unit = { Text("Acercar") }

/**
 * Same layout as the back label, scaled up to a 20.dp icon and an 8.dp gap.
 */
internal val `lambda-9`: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.MenuBook,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text("Ver manual ilustrado")
}

internal val `lambda-10`: @Composable () -> Unit = { Text("Mostrar guía al iniciar") }

internal val `lambda-11`: @Composable () -> Unit = {
    Text("Una vez al abrir la app, con el siguiente tema del recorrido.")
}

internal val `lambda-12`: @Composable RowScope.() -> Unit = { Text("Empezar la guía desde el principio") }
