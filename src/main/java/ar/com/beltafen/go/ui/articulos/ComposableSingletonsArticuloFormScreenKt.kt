package ar.com.beltafen.go.ui.articulos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Composable lambdas of the article form screen, kept as shared single instances.
object ComposableSingletonsArticuloFormScreen {

    /**
     * Created once when the object initializes; the getter below hands out this same instance
     * every time.
     */
    private val scanIcon: @Composable () -> Unit = {
        Icon(Icons.Default.PhotoCamera, contentDescription = "Escanear")
    }

    fun `getLambda$_1362619737$app_release`(): @Composable () -> Unit {
        return scanIcon
    }
}
