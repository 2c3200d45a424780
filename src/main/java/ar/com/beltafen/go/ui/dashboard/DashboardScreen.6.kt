package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lays out two slots in a column when the flag is set and in a row otherwise.
@Composable
private fun FilaAdaptable(
    apilar: Boolean,
    primero: @Composable (Modifier) -> Unit,
    segundo: @Composable (Modifier) -> Unit,
) {
    if (apilar) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            // Stacked, each slot spans the full width instead of sharing it.
            primero(Modifier.fillMaxWidth())
            segundo(Modifier.fillMaxWidth())
        }
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Equal weights split the row's width evenly between both slots; weight resolves only
            // inside the Row's scope.
            primero(Modifier.weight(1f))
            segundo(Modifier.weight(1f))
        }
    }
}
