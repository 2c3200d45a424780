package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

// Title with an optional text action; stacked vertically when the font scale is large.
@Composable
private fun Encabezado(
    texto: String,
    accion: String? = null,
    onClick: () -> Unit = {},
) {
    // Only a font scale strictly above 1.2 stacks the action under the title; exactly 1.2 keeps
    // the row layout.
    val enColumna = LocalDensity.current.fontScale > 1.2f
    if (enColumna) {
        Column {
            Text(texto, style = MaterialTheme.typography.titleMedium)
            if (accion != null) TextButton(onClick = onClick) { Text(accion) }
        }
    } else {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Weight 1f gives the title the width the button leaves over, so the action stays at
            // the row's end and a long title cannot squeeze it out.
            Text(texto, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            if (accion != null) TextButton(onClick = onClick) { Text(accion) }
        }
    }
}
