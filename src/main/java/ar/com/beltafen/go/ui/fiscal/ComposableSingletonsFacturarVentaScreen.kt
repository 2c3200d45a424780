package ar.com.beltafen.go.ui.fiscal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Both labels are fixed text with no captured state, so one instance is reused.
 */
object ComposableSingletonsFacturarVentaScreen {

    internal val `lambda$_874012595`: @Composable RowScope.() -> Unit = {
        Text(text = "Volver")
    }

    internal val `lambda$1189296432`: @Composable RowScope.() -> Unit = {
        Text(text = "Ver el comprobante")
    }
}
