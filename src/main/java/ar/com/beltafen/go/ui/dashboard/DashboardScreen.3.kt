package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.ui.comun.AccesoRapido
import ar.com.beltafen.go.ui.comun.TarjetaMetrica
import ar.com.beltafen.go.ui.theme.DisenosInicio

// Operative header: lays out the dashboard actions for the chosen home design.
@Composable
private fun CabeceraOperativa(estado: EstadoPanel, apilar: Boolean, diseno: String, irA: (String) -> Unit) {
    // The order is relied on: the compact layout shows the first two entries beside the sale
    // button and places the third, "reposicion", in its own row.
    val secundarios = listOf(
        Triple("Artículos", Icons.Default.Inventory2, "articulos"),
        Triple("Caja", Icons.Default.AccountBalanceWallet, "caja"),
        Triple("Reponer", Icons.Default.Inventory, "reposicion"),
    )
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Only "operativo", "ejecutivo" and "compacto" get their own layout; any other clave falls
        // through to the default layout in the else branch.
        when (DisenosInicio.de(diseno).clave) {
            "operativo" -> {
                Encabezado("Acciones principales", "Ver menú") { irA("menu") }
                FilaAdaptable(
                    apilar,
                    { AccionOperativa("Nueva venta", "Escanear y cobrar", Icons.Default.ShoppingCart, it, true) { irA("venta") } },
                    { AccionOperativa("Artículos", "Precios y catálogo", Icons.Default.Inventory2, it) { irA("articulos") } },
                )
                FilaAdaptable(
                    apilar,
                    { AccionOperativa("Caja", "Movimientos del día", Icons.Default.AccountBalanceWallet, it) { irA("caja") } },
                    { AccionOperativa("Reponer", "Stock y costos", Icons.Default.Inventory, it, badge = estado.reposicionPendiente.takeIf { n -> n > 0 }?.toString()) { irA("reposicion") } },
                )
            }
            "ejecutivo" -> {
                FilaAdaptable(
                    apilar,
                    {
                        TarjetaMetrica(
                            titulo = "Vendido hoy",
                            valor = Formatos.moneda(estado.hoy.totalCent),
                            detalle = Formatos.plural(estado.hoy.operaciones, "operación", "operaciones"),
                            icono = Icons.Default.PointOfSale,
                            modifier = it,
                        ) { irA("ventas") }
                    },
                    {
                        TarjetaMetrica(
                            titulo = "Por cobrar",
                            valor = Formatos.monedaCorta(estado.deudaTotalCent),
                            detalle = Formatos.plural(estado.deudores, "cliente", "clientes"),
                            icono = Icons.Default.Groups,
                            modifier = it,
                        ) { irA("cuentas") }
                    },
                )
                BotonNuevaVenta(irA, true)
                if (apilar) {
                    // When stacked, each secondary action takes a full-width line instead of
                    // sharing a row.
                    secundarios.forEach { (t, i, p) -> OutlinedButton({ irA(p) }, Modifier.fillMaxWidth()) { Icon(i, null); Spacer(Modifier.width(8.dp)); Text(t) } }
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        secundarios.forEach { (t, i, p) ->
                            OutlinedButton({ irA(p) }, Modifier.weight(1f)) {
                                // Each button gets a third of the row, so labels are held to one
                                // line and smaller icon spacing is used to fit.
                                Icon(i, null, Modifier.size(18.dp)); Spacer(Modifier.width(5.dp)); Text(t, maxLines = 1)
                            }
                        }
                    }
                }
            }
            "compacto" -> {
                if (apilar) {
                    BotonNuevaVenta(irA, true)
                    secundarios.chunked(2).forEach { fila ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            fila.forEach { (t, i, p) -> OutlinedButton({ irA(p) }, Modifier.weight(1f)) { Icon(i, null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text(t, maxLines = 1) } }
                            // Three entries chunked by two give rows of 2 and 1. The lone last row
                            // gets a "Menú" button so both rows keep two equal-weight cells.
                            if (fila.size == 1) OutlinedButton({ irA("menu") }, Modifier.weight(1f)) { Icon(Icons.Default.Menu, null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Menú", maxLines = 1) }
                        }
                    }
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Weights 1.45 to 1 give the sale button about 59% of the row (1.45 /
                        // 2.45), before the 10.dp spacing.
                        BotonNuevaVenta(irA, true, Modifier.weight(1.45f))
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // take(2) yields Artículos and Caja. Reponer is left out here because
                            // the row below adds it by hand.
                            secundarios.take(2).forEach { (t, i, p) ->
                                OutlinedButton({ irA(p) }, Modifier.fillMaxWidth()) { Icon(i, null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text(t) }
                            }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        OutlinedButton({ irA("reposicion") }, Modifier.weight(1f)) { Icon(Icons.Default.Inventory, null, Modifier.size(16.dp)); Spacer(Modifier.width(5.dp)); Text("Reponer", maxLines = 1) }
                        TextButton({ irA("menu") }, Modifier.weight(1f)) { Icon(Icons.Default.Menu, null, Modifier.size(16.dp)); Spacer(Modifier.width(5.dp)); Text("Menú", maxLines = 1) }
                    }
                }
            }
            else -> {
                BotonNuevaVenta(irA)
                Encabezado("A un toque", "Ver menú") { irA("menu") }
                if (apilar) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        secundarios.forEach { (t, i, p) -> OutlinedButton({ irA(p) }, Modifier.fillMaxWidth()) { Icon(i, null); Spacer(Modifier.width(8.dp)); Text(t) } }
                    }
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        secundarios.forEach { (t, i, p) ->
                            AccesoRapido(t, i, Modifier.weight(1f), badge = estado.reposicionPendiente.takeIf { p == "reposicion" && it > 0 }?.toString()) { irA(p) }
                        }
                    }
                }
            }
        }
    }
}
