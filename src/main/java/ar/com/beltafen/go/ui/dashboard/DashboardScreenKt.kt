package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import ar.com.beltafen.go.ui.comun.AccesoRapido

// Quick-access panel of the dashboard, shown inside a lazy list item
// as a column of two adaptable rows.
@Composable
private fun ContenidoPanelItem(expandido: Boolean, panel: EstadoPanel, onNavegar: (String) -> Unit) {
    // Both rows take the same expandido flag, so neither row can be laid out for a different state
    // than the other.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        FilaAdaptable(
            expandido,
            {
                AccesoRapido(
                    "Clientes",
                    Icons.Default.Groups,
                    it,
                ) { onNavegar("clientes") }
            },
            {
                // For example, deudores = 3 passes "3" as the badge, while 0 or any negative count
                // passes null.
                AccesoRapido(
                    "Cuentas corrientes",
                    Icons.Default.AccountBalance,
                    it,
                    // Badge only shown when there are debtors
                    panel.deudores.takeIf { d -> d > 0 }?.toString(),
                ) { onNavegar("cuentas") }
            },
        )
        FilaAdaptable(
            expandido,
            {
                // Each shortcut hands its route string to onNavegar. The two billing entries share
                // the "facturacion/" prefix, while the other two routes have no prefix.
                AccesoRapido(
                    "Facturas",
                    Icons.Default.Receipt,
                    it,
                ) { onNavegar("facturacion/comprobantes") }
            },
            {
                AccesoRapido(
                    "IVA ventas",
                    Icons.Default.Percent,
                    it,
                ) { onNavegar("facturacion/libro-iva") }
            },
        )
    }
}
