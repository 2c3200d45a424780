/*
 * Renders one AvisoRemoto as a Material 3 alert dialog whose accent color and icon come from its
 * numeric priority. The dialog keeps no state of its own. Its only way out is the onAceptar
 * callback, which the caller must answer by no longer composing the dialog. Dismiss requests reach
 * that callback only for non-mandatory notices, and the dialog properties block back and outside
 * taps for mandatory ones.
 */
package ar.com.beltafen.go.ui.licencia

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import ar.com.beltafen.go.licencia.AvisoRemoto

/**
 * Muestra un aviso remoto: TÍTULO en negrita, un ícono según la prioridad y un botón
 * ACEPTAR. El ícono y el texto del botón usan un color que también depende de la
 * prioridad. Si el aviso es obligatorio, no se cierra al tocar afuera ni con atrás:
 * solo con ACEPTAR.
 */
@Composable
fun DialogoAviso(
    aviso: AvisoRemoto,
    onAceptar: () -> Unit,
) {
    // Priority falls into three groups: 3 or more gives error, exactly 2 gives secondary, and any
    // other value (1, 0 or negative) gives primary. For example, prioridad 5 gives error and
    // prioridad 0 gives primary.
    val color = when {
        aviso.prioridad >= 3 -> MaterialTheme.colorScheme.error
        aviso.prioridad == 2 -> MaterialTheme.colorScheme.secondary
        else -> MaterialTheme.colorScheme.primary
    }
    // Uses the same thresholds as the color so the icon and its tint stay matched; changing one
    // when without the other would pair, say, Campaign with the error color.
    val icono = when {
        aviso.prioridad >= 3 -> Icons.Default.PriorityHigh
        aviso.prioridad == 2 -> Icons.Default.Campaign
        else -> Icons.Default.Info
    }

    // AlertDialog never hides itself, so closing depends on the caller reacting to onAceptar.
    AlertDialog(
        onDismissRequest = { if (!aviso.obligatorio) onAceptar() }, // los obligatorios solo se cierran con ACEPTAR
        title = {
            Text(
                aviso.titulo,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
        },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // The message sits in a scrolling column so a long text cannot push the ACEPTAR
                // button off screen.
                Text(aviso.mensaje, style = MaterialTheme.typography.bodyLarge)
                // The date row only appears when fecha has non-whitespace text, so a mandatory
                // notice with a blank date shows no confirmation hint.
                if (aviso.fecha.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Row(verticalAlignment = Alignment.Top) {
                        Text(
                            aviso.fecha,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // The hint takes the priority color, matching the button and icon.
                        if (aviso.obligatorio) {
                            Text(
                                "  ·  Requiere confirmación",
                                color = color,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onAceptar) { Text("ACEPTAR", color = color) }
        },
        icon = {
            Icon(icono, contentDescription = null, modifier = Modifier.size(28.dp), tint = color)
        },
        properties = DialogProperties(
            dismissOnBackPress = !aviso.obligatorio,
            dismissOnClickOutside = !aviso.obligatorio,
        ),
    )
}
