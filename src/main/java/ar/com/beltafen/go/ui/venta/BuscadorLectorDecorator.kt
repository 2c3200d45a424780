/*
 * Draws the bordered decoration around a text input and reacts to the contents of the shared
 * TextFieldState. The decoration reads that state on every composition to choose between showing
 * the hint and showing the clear button. Clearing edits the same state the field displays, then
 * moves focus back through the FocusRequester that was passed in.
 */
package ar.com.beltafen.go.ui.venta

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

/**
 * Decorador del campo del lector: marco con el color primario + ícono +
 * etiqueta "Código o código de barras" + placeholder, y un botón para limpiar
 * la entrada cuando tiene texto.
 */
internal class BuscadorLectorDecorator(
    private val entrada: TextFieldState,
    private val foco: FocusRequester,
) : TextFieldDecorator {
    /**
     * The text field calls this with its inner input as campo, and the decorator contract expects
     * campo to be placed exactly once.
     */
    @Composable
    override fun Decoration(campo: @Composable () -> Unit) {
        Row(
            modifier = Modifier
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(14.dp),
                )
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The content description is null because the label text beside the icon already names
            // the field.
            Icon(
                imageVector = Icons.Default.QrCodeScanner,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(12.dp))
            // The weight of 1f lets this column take all the leftover width, which keeps the clear
            // button pinned to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Código o código de barras",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
                // The hint is drawn before campo, so the Box stacks the inner field on top of it.
                Box {
                    // Reading entrada.text here makes every edit recompose the decoration, so the
                    // hint and the clear button swap as the text changes.
                    if (entrada.text.isEmpty()) {
                        Text(
                            text = "Escaneá el próximo artículo",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    campo()
                }
            }
            if (entrada.text.isNotEmpty()) {
                // replace(0, length, "") covers the whole buffer; for example, 7 typed characters
                // become empty.
                IconButton(
                    onClick = {
                        // Vacía la entrada y devuelve el foco al campo
                        entrada.edit { replace(0, length, "") }
                        foco.requestFocus()
                    },
                ) {
                    Icon(
                        imageVector = Icons.Default.Cancel,
                        contentDescription = "Limpiar",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
