/*
 * Holds the month navigation icons, the help paragraphs and the action labels for the VAT book
 * screen. Each is a lambda created once with the object. The receiver type decides where each can
 * go: none for icon slots, ColumnScope for content placed in a column, and RowScope for button
 * contents.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsLibroIvaScreen {

    /**
     * This icon stands alone with no text beside it, so its contentDescription gives accessibility
     * services the only name for the action.
     */
    internal val iconoMesAnterior: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.ChevronLeft, contentDescription = "Mes anterior")
    }

    internal val iconoMesSiguiente: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.ChevronRight, contentDescription = "Mes siguiente")
    }

    /**
     * The paragraph carries its own 14 dp padding on every side, so the column it sits in needs no
     * extra inset.
     */
    internal val textoAyudaIvaDigital: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "Son los dos archivos de texto que pide el portal de ARCA: uno con los comprobantes y otro con el desglose de IVA. Salen juntos en un .zip con el nombre exacto que espera el sistema.",
            modifier = Modifier.padding(14.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    internal val textoEnviarAlContador: @Composable RowScope.() -> Unit = {
        Text(text = "Enviar al contador")
    }

    /**
     * This uses the same padding and bodySmall style as the first help paragraph, so the two notes
     * look alike.
     */
    internal val textoAyudaPlanilla: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "El mismo libro en Excel, con una hoja por comprobante, otra con el IVA abierto por alícuota y un resumen del mes. Es para mirar y controlar; lo que se presenta son los archivos de arriba.",
            modifier = Modifier.padding(14.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    internal val textoGuardarLibroEnExcel: @Composable RowScope.() -> Unit = {
        Text(text = "Guardar el libro en Excel")
    }

    internal val textoEnviarLibroEnExcel: @Composable RowScope.() -> Unit = {
        Text(text = "Enviar el libro en Excel")
    }
}
