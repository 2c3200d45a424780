/*
 * Holds the fixed labels for the billing screen: button contents with a RowScope receiver, and
 * receiver-less titles and descriptions. Each value is a single lambda instance created when the
 * object first loads. Callers pass these instances to their slots rather than writing the text
 * inline.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsFacturacionScreen {

    internal val textoReemplazar: @Composable RowScope.() -> Unit = {
        Text(text = "Reemplazar")
    }

    /**
     * The label takes the theme's error color, looked up when it composes, to set this action
     * apart from the plain-colored ones.
     */
    internal val textoQuitar: @Composable RowScope.() -> Unit = {
        Text(text = "Quitar", color = MaterialTheme.colorScheme.error)
    }

    internal val textoEntendido: @Composable RowScope.() -> Unit = {
        Text(text = "Entendido")
    }

    internal val textoComprobantesEmitidos: @Composable () -> Unit = {
        Text(text = "Comprobantes emitidos")
    }

    internal val textoFacturasYNotasDeCreditoAutorizadas: @Composable () -> Unit = {
        Text(text = "Facturas y notas de crédito autorizadas")
    }

    internal val textoVerComprobantes: @Composable RowScope.() -> Unit = {
        Text(text = "Ver comprobantes")
    }

    internal val textoLibroDeIvaVentas: @Composable () -> Unit = {
        Text(text = "Libro de IVA ventas")
    }

    internal val textoResumenYArchivosLibroIva: @Composable () -> Unit = {
        Text(text = "El resumen del mes y los archivos del Libro de IVA Digital")
    }

    internal val textoVerElLibro: @Composable RowScope.() -> Unit = {
        Text(text = "Ver el libro")
    }

    internal val textoElegirLaKey: @Composable RowScope.() -> Unit = {
        Text(text = "Elegir la .key")
    }

    /**
     * This holds the same text as textoCancelarContrasena. Each is still its own instance, so
     * changing one leaves the other unchanged.
     */
    internal val textoCancelarClave: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }

    internal val textoAhoraLaClavePrivada: @Composable () -> Unit = {
        Text(text = "Ahora la clave privada")
    }

    /**
     * This explanatory note uses the theme's bodySmall style, so it renders smaller than the
     * one-line labels beside it.
     */
    internal val textoFaltaArchivoKey: @Composable () -> Unit = {
        Text(
            text = "El certificado quedó. Falta el archivo .key que generaste vos con OpenSSL, que es el que firma los pedidos a ARCA.",
            style = MaterialTheme.typography.bodySmall,
        )
    }

    internal val textoCargar: @Composable RowScope.() -> Unit = {
        Text(text = "Cargar")
    }

    internal val textoCancelarContrasena: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }
}
