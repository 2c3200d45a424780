/*
 * Holds two button labels with a RowScope receiver, each created once and reused by every caller.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsFacturarVentaScreen {

    internal val textoVolver: @Composable RowScope.() -> Unit = {
        Text(text = "Volver")
    }

    internal val textoVerElComprobante: @Composable RowScope.() -> Unit = {
        Text(text = "Ver el comprobante")
    }
}
