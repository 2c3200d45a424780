/*
 * Holds the fixed button contents and labels used by the fiscal receipt screen. Each one is a
 * lambda created once with the object, so every caller gets the same instance. Most take a
 * RowScope receiver, which fits content slots such as a Material 3 Button's. The credit note label
 * takes no receiver.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsComprobanteFiscalScreen {

    internal val textoVerComprobanteOriginal: @Composable RowScope.() -> Unit = {
        Text(text = "Ver el comprobante original")
    }

    internal val iconoYTextoVerPdf: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.PictureAsPdf, contentDescription = null)
        Spacer(Modifier.padding(horizontal = 3.dp))
        Text(text = "Ver PDF")
    }

    internal val iconoYTextoCompartir: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Share, contentDescription = null)
        Spacer(Modifier.padding(horizontal = 3.dp))
        Text(text = "Compartir")
    }

    internal val textoEmitir: @Composable RowScope.() -> Unit = {
        Text(text = "Emitir", color = MaterialTheme.colorScheme.error)
    }

    internal val textoCancelar: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }

    internal val textoNotaDeCredito: @Composable () -> Unit = {
        Text(text = "Nota de crédito")
    }
}
