package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card button that opens a new sale and shows its title and subtitle.
@Composable
private fun BotonNuevaVenta(
    irA: (String) -> Unit,
    compacto: Boolean = false,
    modifier: Modifier = Modifier
) {
    val colors = MaterialTheme.colorScheme
    // Keyed on irA so the same click lambda survives recompositions and is rebuilt only when irA
    // changes; it always navigates to "venta".
    val abrirVenta = remember(irA) { { irA("venta") } }

    Card(
        onClick = abrirVenta,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(if (compacto) 18.dp else 24.dp),
        colors = CardDefaults.cardColors(
            containerColor = colors.primary,
            contentColor = colors.onPrimary
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(if (compacto) 16.dp else 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Modifier order matters: the tinted rounded square is drawn before padding, so it
            // wraps padding plus glyph, 10+23+10 = 43dp when compact, 14+28+14 = 56dp otherwise.
            // No description, as the trailing arrow carries the spoken label.
            Icon(
                imageVector = Icons.Filled.ShoppingCart,
                contentDescription = null,
                modifier = Modifier
                    .background(colors.onPrimary.copy(alpha = 0.14f), RoundedCornerShape(14.dp))
                    .padding(if (compacto) 10.dp else 14.dp)
                    .size(if (compacto) 23.dp else 28.dp)
            )
            // Weight takes all width left over, pinning the arrow to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    text = "Nueva venta",
                    style = if (compacto) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge
                )
                Text(
                    text = "Escaná, agregá y cobrá",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Sole accessibility label for the whole card.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = "Abrir venta",
                modifier = Modifier.size(22.dp)
            )
        }
    }
}
