/*
 * Builds the app's main menu: a fixed list of entries, each with a title, detail, route, icon,
 * group and sometimes extra keywords, shown as a searchable, grouped list. The screen keeps two
 * pieces of state, the search text and the selected group, and derives the visible entries from
 * them on every change. Chips pick a group, the search bar narrows by text, and tapping a row
 * passes the entry's route to the caller's `irA` callback, which handles navigation. Each change
 * of either filter also scrolls the list back to the top.
 */
package ar.com.beltafen.go.ui.nav

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ar.com.beltafen.go.ui.comun.BarraBusqueda
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * The order here is the display order, since both the group chips and the section headers follow
 * each group's first appearance. With no filter the 24 entries fall into six groups: Ayuda 1,
 * Ventas y caja 3, Productos y stock 7, Clientes y cuentas 2, Informes y facturación 4,
 * Configuración 7. Routes and group names become LazyColumn keys, so a new entry must not reuse a
 * route or a group name, or the list fails on duplicate keys.
 */
val accesosMenu: List<AccesoMenu> = listOf(
    AccesoMenu("Manual y guía de uso", "Aprender paso a paso con capturas", "guia", Icons.AutoMirrored.Filled.MenuBook, "Ayuda", "tutorial instrucciones como usar asistencia"),
    AccesoMenu("Nueva venta", "Escanear artículos y cobrar", "venta", Icons.Default.ShoppingCart, "Ventas y caja"),
    AccesoMenu("Historial de ventas", "Consultar ventas y comprobantes", "ventas", Icons.Default.ReceiptLong, "Ventas y caja", "tickets proformas"),
    AccesoMenu("Caja", "Apertura, movimientos y cierre", "caja", Icons.Default.AccountBalanceWallet, "Ventas y caja", "efectivo ingresos egresos"),
    AccesoMenu("Artículos", "Productos, códigos y precios", "articulos", Icons.Default.Inventory2, "Productos y stock", "catalogo mercaderia"),
    AccesoMenu("Stock", "Existencias, ajustes y transferencias", "stock", Icons.Default.Widgets, "Productos y stock", "inventario deposito"),
    AccesoMenu("Reposición", "Ingresar mercadería y actualizar precios", "reposicion", Icons.Default.Inventory, "Productos y stock", "reponer compras"),
    AccesoMenu("Actualizar precios", "Cambios masivos de costo, margen y precio", "masiva", Icons.Default.PriceChange, "Productos y stock", "aumentos masiva"),
    AccesoMenu("Movimientos de stock", "Consultar entradas y salidas", "stock/movimientos", Icons.Default.SwapHoriz, "Productos y stock"),
    AccesoMenu("Rubros", "Organizar las categorías del catálogo", "rubros", Icons.Default.Category, "Productos y stock"),
    AccesoMenu("Marcas", "Administrar marcas de artículos", "marcas", Icons.Default.Label, "Productos y stock"),
    AccesoMenu("Clientes", "Datos de contacto y cuentas", "clientes", Icons.Default.Groups, "Clientes y cuentas"),
    AccesoMenu("Cuentas corrientes", "Saldos, deudas y cobros", "cuentas", Icons.Default.AccountBalance, "Clientes y cuentas", "cobranzas recibos fiado"),
    AccesoMenu("Reportes", "Ventas, ganancias y más vendidos", "reportes", Icons.Default.BarChart, "Informes y facturación", "estadisticas utilidad"),
    AccesoMenu("Facturas", "Facturas y notas de crédito emitidas", "facturacion/comprobantes", Icons.Default.Receipt, "Informes y facturación", "comprobantes fiscales arca"),
    AccesoMenu("IVA ventas", "Libro de IVA y archivos para el contador", "facturacion/libro-iva", Icons.Default.Percent, "Informes y facturación", "impuestos digital"),
    AccesoMenu("Exportar a Excel", "Llevar la información a una planilla", "reportes/exportar", Icons.Default.FileDownload, "Informes y facturación"),
    AccesoMenu("Diseño", "Pantalla inicial, temas de colores y modo claro u oscuro", "config/apariencia", Icons.Default.Palette, "Configuración", "apariencia personalizar automatico disposicion"),
    AccesoMenu("Licencia y modo demo", "Activar la aplicación y consultar tu acceso", "licencia", Icons.Default.VerifiedUser, "Configuración", "gratis demostracion limites prueba"),
    AccesoMenu("Mi comercio", "Datos, comprobantes y opciones de venta", "config", Icons.Default.Storefront, "Configuración", "configuracion ajustes logo moneda depositos"),
    AccesoMenu("Medios de pago", "Efectivo, tarjetas y transferencias", "config/medios", Icons.Default.Payments, "Configuración"),
    AccesoMenu("Facturación electrónica", "Configurar la conexión con ARCA", "config/facturacion", Icons.Default.Description, "Configuración", "certificado fiscal cae"),
    AccesoMenu("Importar catálogo", "Cargar artículos desde un archivo CSV", "config/importar", Icons.Default.FileUpload, "Configuración"),
    AccesoMenu("Copia de seguridad", "Respaldar y restaurar la información", "config/respaldo", Icons.Default.Backup, "Configuración", "backup respaldo guardar datos")
)

/** Menú principal de la app: entrada a todas las secciones. */
@Composable
fun MenuScreen(irA: (String) -> Unit, onAtras: () -> Unit) {
    // Los filtros sobreviven al giro. La posición de la lista vuelve al
    // inicio cuando cambia el criterio.
    var busqueda by rememberSaveable { mutableStateOf("") }
    var grupo by rememberSaveable { mutableStateOf("Todos") }
    val listState = rememberLazyListState()
    // The effect is keyed on both filters, so it runs on first composition, including after
    // recreation, and again whenever either one changes. It then jumps to item 0, which stops a
    // narrowed list from opening scrolled past its few rows.
    LaunchedEffect(busqueda, grupo) { listState.scrollToItem(0) }
    // Computed once with no keys, because the menu list is fixed; `distinct` keeps first-seen
    // order, giving six group names.
    val grupos = remember { accesosMenu.map { it.grupo }.distinct() }
    val filtrados = remember(busqueda, grupo) {
        accesosMenu.filter { it.coincide(busqueda) && (grupo == "Todos" || it.grupo == grupo) }
    }

    // The content lambda receives padding from the scaffold-like wrapper, and it is applied to the
    // column so the content is not drawn under its bars.
    PantallaBeltafen("Menú", "Todo lo que necesitás para tu comercio", onAtras = onAtras) {
        Column(Modifier.fillMaxSize().padding(it)) {
            // Each keystroke writes `busqueda`, which recomputes `filtrados` and triggers the
            // scroll-to-top effect above.
            BarraBusqueda(
                busqueda,
                { busqueda = it },
                "Buscar: precios, stock, facturas…",
                Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
            )
            LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(listOf("Todos") + grupos) { item ->
                    FilterChip(selected = grupo == item, onClick = { grupo = item }, label = { Text(item) })
                }
            }
            // `weight(1f)` gives the list whatever height remains under the search bar and chips,
            // so it scrolls inside that space rather than taking the whole screen.
            LazyColumn(
                state = listState,
                contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.weight(1f)
            ) {
                // When no entry passes both filters, a single unkeyed placeholder item is shown.
                // Its button resets both filters at once, which restores all 24 entries.
                if (filtrados.isEmpty()) item {
                    EstadoVacio("No encontramos ese acceso", "Probá con otra palabra o elegí todas las categorías.", Icons.Default.Search)
                    TextButton(onClick = { busqueda = ""; grupo = "Todos" }, modifier = Modifier.fillMaxWidth()) { Text("Limpiar filtros") }
                }
                // `groupBy` keeps the order in which groups first appear in `filtrados`, so
                // headers stay in menu order. A group with no surviving entries gets no header,
                // and on an empty result this adds nothing.
                filtrados.groupBy { it.grupo }.forEach { (nombreGrupo, opciones) ->
                    item(key = nombreGrupo) {
                        Text(
                            nombreGrupo,
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 16.dp, bottom = 4.dp)
                        )
                    }
                    // Keying rows by route keeps each row's item identity stable while filtering
                    // adds and removes entries around it.
                    items(opciones, key = { it.ruta }) { opcion ->
            Row(
                Modifier.fillMaxWidth().clickable { irA(opcion.ruta) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The content description is null because the title text next to it already names
                // the entry.
                Icon(opcion.icono, null, Modifier.size(28.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(16.dp))
                // The weighted column takes the row width left after the icon and spacer, so long
                // titles and details wrap instead of pushing past the edge.
                Column(Modifier.weight(1f)) {
                    Text(opcion.titulo, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text(opcion.detalle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
                    }
                }
            }
        }
    }
}
