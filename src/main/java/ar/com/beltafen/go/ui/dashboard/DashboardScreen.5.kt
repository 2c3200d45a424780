package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
private fun AccionOperativa(
    titulo: String,
    detalle: String,
    icono: ImageVector,
    modifier: Modifier,
    principal: Boolean = false,
    aviso: String? = null,
    onClick: () -> Unit
) {
    val colores = MaterialTheme.colorScheme
    val forma = RoundedCornerShape(20.dp)
    val contenedor = if (principal) colores.primary else colores.surface
    val textos = if (principal) colores.onPrimary else colores.onSurface
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = forma,
        colors = CardDefaults.cardColors(
            containerColor = contenedor,
            contentColor = textos
        ),
        border = if (principal) null else BorderStroke(1.dp, colores.outlineVariant)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // TopEnd alignment places the optional badge over the icon's upper-right corner.
            Box(contentAlignment = Alignment.TopEnd) {
                // Modifier order matters: the background spans the padding, so the 23dp glyph sits
                // in a 45dp tile (23 + 2 × 11). On a principal card the tile is onPrimary at 14%
                // alpha.
                Icon(
                    imageVector = icono,
                    contentDescription = null,
                    modifier = Modifier
                        .background(
                            color = if (principal) colores.onPrimary.copy(alpha = 0.14f) else colores.primaryContainer,
                            shape = RoundedCornerShape(13.dp)
                        )
                        .padding(11.dp)
                        .size(23.dp),
                    tint = if (principal) colores.onPrimary else colores.primary
                )
                // A null aviso draws no badge.
                if (aviso != null) {
                    Badge { Text(aviso) }
                }
            }
            // Weight takes the remaining width, so long text wraps instead of pushing the arrow
            // off the row.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = titulo,
                    style = MaterialTheme.typography.titleMedium
                )
                // The detail is derived from the chosen content color at 78% alpha, so it stays
                // subdued on both primary and surface cards.
                Text(
                    text = detalle,
                    style = MaterialTheme.typography.bodySmall,
                    color = textos.copy(alpha = 0.78f)
                )
            }
            // The auto-mirrored arrow flips in right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
        }
    }
}
