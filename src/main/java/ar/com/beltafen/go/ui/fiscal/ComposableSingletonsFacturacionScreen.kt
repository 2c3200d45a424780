package ar.com.beltafen.go.ui.fiscal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each value is a fixed, capture-free content slot. The RowScope ones fit Row-based slots, and the
 * plain ones fit slots with no receiver.
 */
object ComposableSingletonsFacturacionScreen {

    internal val `lambda$_1113344950`: @Composable RowScope.() -> Unit = {
        Text(text = "Reemplazar")
    }

    internal val `lambda$1470627123`: @Composable RowScope.() -> Unit = {
        Text(text = "Quitar", color = MaterialTheme.colorScheme.error)
    }

    internal val `lambda$1743674599`: @Composable RowScope.() -> Unit = {
        Text(text = "Entendido")
    }

    internal val `lambda$_22681317`: @Composable () -> Unit = {
        Text(text = "Comprobantes emitidos")
    }

    internal val `lambda$_1297604872`: @Composable () -> Unit = {
        Text(text = "Facturas y notas de crédito autorizadas")
    }

    internal val `lambda$2064736668`: @Composable RowScope.() -> Unit = {
        Text(text = "Ver comprobantes")
    }

    internal val `lambda$_1358055046`: @Composable () -> Unit = {
        Text(text = "Libro de IVA ventas")
    }

    internal val `lambda$1661988695`: @Composable () -> Unit = {
        Text(text = "El resumen del mes y los archivos del Libro de IVA Digital")
    }

    internal val `lambda$729362939`: @Composable RowScope.() -> Unit = {
        Text(text = "Ver el libro")
    }

    internal val `lambda$1927044241`: @Composable RowScope.() -> Unit = {
        Text(text = "Elegir la .key")
    }

    /**
     * Each Cancelar is its own slot instance, so editing one leaves the others unchanged.
     */
    internal val `lambda$_2029635505`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }

    internal val `lambda$571007274`: @Composable () -> Unit = {
        Text(text = "Ahora la clave privada")
    }

    internal val `lambda$740151049`: @Composable () -> Unit = {
        Text(
            text = "El certificado quedó. Falta el archivo .key que generaste vos con OpenSSL, que es el que firma los pedidos a ARCA.",
            style = MaterialTheme.typography.bodySmall,
        )
    }

    internal val `lambda$_896105198`: @Composable RowScope.() -> Unit = {
        Text(text = "Cargar")
    }

    internal val `lambda$_478216496`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }
}
