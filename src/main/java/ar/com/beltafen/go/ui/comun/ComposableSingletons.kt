/*
 * Shared composable lambdas: three empty placeholders for slots that show nothing, four icons and
 * four button labels. Because they are vals of one object, each lambda is built once and every
 * caller reuses that same instance instead of creating a new one on each composition.
 */
package ar.com.beltafen.go.ui.comun

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletons {
    val sinAcciones: @Composable () -> Unit = {}

    val sinAccionFlotante: @Composable () -> Unit = {}

    val sinBotonAtras: @Composable () -> Unit = {}

    val iconoVolver: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, "Volver")
    }

    /**
     * A null description marks the icon as decorative, so accessibility services skip it.
     */
    val iconoBuscar: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }

    val iconoLimpiar: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Limpiar")
    }

    val iconoDesplegar: @Composable () -> Unit = {
        Icon(Icons.Default.ExpandMore, null)
    }

    /**
     * The RowScope receiver fits the content slot of Material 3 buttons.
     */
    val textoCancelar: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }

    val textoDarPermiso: @Composable RowScope.() -> Unit = {
        Text(text = "Dar permiso")
    }

    val textoEscribirElCodigoAMano: @Composable RowScope.() -> Unit = {
        Text(text = "Escribir el código a mano")
    }

    /**
     * White is fixed here instead of coming from the theme.
     */
    val textoCerrar: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cerrar",
            color = Color.White,
        )
    }
}
