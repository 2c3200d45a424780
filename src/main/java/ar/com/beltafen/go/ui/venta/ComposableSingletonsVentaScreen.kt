/*
 * Holds the sale screen's fixed icons, labels and button contents as composable lambdas stored in
 * vals of one object, so each lambda is built once and the same instance is handed to every slot
 * that uses it. None takes parameters. Each one only emits Material icons and text, reading theme
 * colors when it is composed. The receiver type decides where each fits: plain lambdas go in icon
 * and label slots, and RowScope lambdas go in slots that lay out their content in a Row.
 */
package ar.com.beltafen.go.ui.venta

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCartCheckout
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the sale screen (icons, labels and button contents).
internal object ComposableSingletonsVentaScreen {

    /**
     * The non-null contentDescription lets screen readers announce this icon-only control. The 18
     * dp variants at 42 and 50 pass null, so screen readers skip them.
     */
    internal val iconoBuscarAMano: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = "Buscar a mano")
    }

    internal val iconoUsarLectorFisico: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.QrCodeScanner, contentDescription = "Usar lector físico")
    }

    internal val textoBuscar: @Composable () -> Unit = {
        Text(text = "Buscar")
    }

    internal val iconoBuscarChico: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp))
    }

    internal val textoLectorFisico: @Composable () -> Unit = {
        Text(text = "Lector físico")
    }

    internal val iconoLectorFisicoChico: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.QrCodeScanner, contentDescription = null, modifier = Modifier.size(18.dp))
    }

    /**
     * The RowScope receiver lets this be passed as button content. The 8 dp spacer keeps the cart
     * icon and the COBRAR label apart horizontally.
     */
    internal val contenidoCobrar: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.ShoppingCartCheckout, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "COBRAR")
    }

    /**
     * The Row has no click modifier, so the tap the text asks for depends on where this lambda is
     * placed.
     */
    internal val avisoCamaraApagada: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The primary tint is read from MaterialTheme when composed, so it follows the active
            // color scheme.
            Icon(imageVector = Icons.Default.PhotoCamera, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(modifier = Modifier.width(10.dp))
            Text(text = "Cámara apagada. Tocá acá para prenderla.")
        }
    }

    internal val textoCodigoBarrasONombre: @Composable () -> Unit = {
        Text(text = "Código, código de barras o nombre")
    }

    internal val iconoBuscar: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }

    internal val iconoLimpiar: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Limpiar")
    }

    internal val iconoVolverALaCamara: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.PhotoCamera, contentDescription = "Volver a la cámara")
    }

    /**
     * Emits the same Close icon and description as iconoLimpiar, but as a separate lambda
     * instance. iconoVolverALaCamaraAlt mirrors iconoVolverALaCamara the same way.
     */
    internal val iconoLimpiarAlt: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Limpiar")
    }

    internal val iconoVolverALaCamaraAlt: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.PhotoCamera, contentDescription = "Volver a la cámara")
    }

    /**
     * Menos and Más both use 20 dp, so the pair renders at the same size.
     */
    internal val iconoMenos: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Remove, contentDescription = "Menos", modifier = Modifier.size(20.dp))
    }

    internal val iconoMas: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Add, contentDescription = "Más", modifier = Modifier.size(20.dp))
    }

    /**
     * The error color from the theme marks removal apart from the neutral Menos and Más icons.
     */
    internal val iconoQuitar: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Delete, contentDescription = "Quitar", tint = MaterialTheme.colorScheme.error)
    }

    /**
     * Aceptar and Cancelar take a RowScope receiver, matching content slots that lay out their
     * children in a Row, such as Material3 buttons.
     */
    internal val textoAceptar: @Composable RowScope.() -> Unit = {
        Text(text = "Aceptar")
    }

    internal val textoCancelar: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }

    /**
     * A plain lambda with no RowScope, so it fits slots like a text field label.
     */
    internal val textoCantidad: @Composable () -> Unit = {
        Text(text = "Cantidad")
    }
}
