/*
 * Holds six composable slot lambdas for the article list screen as fields of a singleton object.
 * Each is built once when the object initializes, and each getter returns its stored field, so
 * callers get one stable instance instead of a new lambda on every recomposition. Five take no
 * receiver, while verMasText needs a RowScope receiver and so fits only Row-scoped content slots.
 * The fields are internal, so code in the module can read them directly as well as through the
 * getters.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable lambdas of the article list screen, kept as shared single instances.
object ComposableSingletonsArticulosScreen {

    internal val marcasIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Sell, contentDescription = "Marcas")
    }

    internal val rubrosIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Category, contentDescription = "Rubros")
    }

    internal val nuevoText: @Composable () -> Unit = {
        Text("Nuevo")
    }

    /**
     * A null contentDescription leaves this icon without a spoken label for accessibility
     * services.
     */
    internal val addIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
    }

    internal val scanIcon: @Composable () -> Unit = {
        Icon(Icons.Default.PhotoCamera, contentDescription = "Escanear")
    }

    internal val verMasText: @Composable RowScope.() -> Unit = {
        Text("Ver m\u00e1s")
    }

    fun `getLambda$723313815$app_release`(): @Composable () -> Unit {
        return marcasIcon
    }

    fun `getLambda$_153764672$app_release`(): @Composable () -> Unit {
        return rubrosIcon
    }

    fun `getLambda$431881790$app_release`(): @Composable () -> Unit {
        return nuevoText
    }

    fun `getLambda$_1744034531$app_release`(): @Composable () -> Unit {
        return addIcon
    }

    fun `getLambda$1078054109$app_release`(): @Composable () -> Unit {
        return scanIcon
    }

    fun `getLambda$37028779$app_release`(): @Composable RowScope.() -> Unit {
        return verMasText
    }
}
