/*
 * Builds the app's single navigation graph: one remembered NavController holds the back stack, a
 * NavHost maps each route string to a screen, and a bottom NavigationBar is drawn below it only on
 * four top-level routes. Screens never receive the controller; they get callbacks such as ir,
 * volver or lambdas calling ctrl.navigate, so all route strings and back-stack rules live here.
 * The current route, read as Compose state, decides the bar's visibility, its selected item and
 * whether the NavHost consumes the bottom system inset. Routes carrying an id declare it as
 * NavType.LongType and are built through Rutas.
 */
package ar.com.beltafen.go.ui.nav

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import ar.com.beltafen.go.ui.articulos.ArticuloFormScreen
import ar.com.beltafen.go.ui.articulos.ArticulosScreen
import ar.com.beltafen.go.ui.articulos.MarcasScreen
import ar.com.beltafen.go.ui.articulos.RubrosScreen
import ar.com.beltafen.go.ui.caja.CajaScreen
import ar.com.beltafen.go.ui.cc.CuentaDetalleScreen
import ar.com.beltafen.go.ui.cc.CuentasScreen
import ar.com.beltafen.go.ui.cc.ReciboFormScreen
import ar.com.beltafen.go.ui.clientes.ClienteFormScreen
import ar.com.beltafen.go.ui.clientes.ClientesScreen
import ar.com.beltafen.go.ui.config.ConfigScreen
import ar.com.beltafen.go.ui.config.ImportarScreen
import ar.com.beltafen.go.ui.config.MediosPagoScreen
import ar.com.beltafen.go.ui.config.ResetCatalogoScreen
import ar.com.beltafen.go.ui.config.RespaldoScreen
import ar.com.beltafen.go.ui.dashboard.DashboardScreen
import ar.com.beltafen.go.ui.fiscal.ComprobanteFiscalScreen
import ar.com.beltafen.go.ui.fiscal.ComprobantesFiscalesScreen
import ar.com.beltafen.go.ui.fiscal.FacturacionScreen
import ar.com.beltafen.go.ui.fiscal.FacturarVentaScreen
import ar.com.beltafen.go.ui.fiscal.LibroIvaScreen
import ar.com.beltafen.go.ui.guia.GuiaScreen
import ar.com.beltafen.go.ui.licencia.LicenciaScreen
import ar.com.beltafen.go.ui.masiva.MasivaScreen
import ar.com.beltafen.go.ui.reportes.ExportarScreen
import ar.com.beltafen.go.ui.reportes.ReportesScreen
import ar.com.beltafen.go.ui.reposicion.ReposicionScreen
import ar.com.beltafen.go.ui.stock.MovimientosStockScreen
import ar.com.beltafen.go.ui.stock.StockScreen
import ar.com.beltafen.go.ui.venta.ComprobanteScreen
import ar.com.beltafen.go.ui.venta.VentaScreen
import ar.com.beltafen.go.ui.venta.VentasHistorialScreen

/**
 * Raíz de navegación de la app.
 *
 * Estructura:
 *  - Panel de control = pantalla inicial.
 *  - Barra inferior con 4 pestañas de acceso rápido: Inicio, Artículos, Ventas, Menú.
 */
@Composable
fun NavGrafo() {
    // rememberNavController keeps the same controller across recompositions, and every callback
    // below closes over it.
    val ctrl = rememberNavController()
    // The Boolean returned by popBackStack is ignored, so callers cannot tell whether anything was
    // popped.
    val volver: () -> Unit = { ctrl.popBackStack() }

    // Reading the entry as state makes NavGrafo recompose on every navigation, which keeps
    // rutaActual, mostrarBarra and the selected tab in step with the stack.
    val entradaActual by ctrl.currentBackStackEntryAsState()
    // The entry is null before the graph has one, and the fallback treats that first frame as
    // "panel" so the bar shows at once. For routes with arguments, route is the pattern, for
    // example "comprobante/{ventaId}", so those never match a tab.
    val rutaActual = entradaActual?.destination?.route ?: "panel"

    // La barra inferior se muestra sólo en las 4 pestañas principales.
    val pestañas = setOf("panel", "menu", "articulos", "ventas")
    // Membership is an exact string match, so any other route, including "venta" or "config",
    // hides the bar.
    val mostrarBarra = rutaActual in pestañas

    // ir is the shared callback for MenuScreen, DashboardScreen and the bar. For a tab it pops
    // everything above "panel" while saving that state, then restores any saved state of the
    // target, so switching tabs never stacks tabs on each other. Example: panel, articulos,
    // articulo/5, then tapping Ventas leaves panel, ventas.
    val ir: (String) -> Unit = { ruta ->
        ctrl.navigate(ruta) {
            // Si voy a un tab principal, evito acumular el back-stack entre tabs:
            // queda el panel + volver a la pestaña destino.
            if (ruta in pestañas) {
                // popUpTo is not inclusive, so "panel" stays at the bottom and back from any tab
                // lands on it.
                popUpTo("panel") { saveState = true }
                restoreState = true
            }
            // Applies to every route sent through ir, so navigating to the route already on top
            // reuses that entry instead of pushing a duplicate.
            launchSingleTop = true
        }
    }

    // weight(1f) gives the NavHost all the height the bar does not take.
    Column(modifier = Modifier.fillMaxSize()) {
        // When the bar is visible, Material3's NavigationBar pads itself for the system navigation
        // bar, so the screens are told the bottom inset is already consumed and do not pad twice;
        // with the bar hidden nothing is consumed and screens must handle it themselves.
        NavHost(
            navController = ctrl,
            startDestination = "panel",
            // Con la barra visible se consume el inset inferior de la barra de navegación.
            modifier = Modifier
                .weight(1f)
                .consumeWindowInsets(
                    if (mostrarBarra) WindowInsets.navigationBars.only(WindowInsetsSides.Bottom)
                    else WindowInsets(0, 0, 0, 0),
                ),
        ) {
        // ── Menú e inicio ─────────────────────────────────────────────────
        composable("menu") { MenuScreen(ir, volver) }
        composable("licencia") { LicenciaScreen(onAtras = volver) }
        composable("guia") { GuiaScreen(onBack = volver) }

        // ── Panel ─────────────────────────────────────────────────────────
        composable("panel") { DashboardScreen(irA = ir) }

        // ── Venta ─────────────────────────────────────────────────────────
        composable("venta") {
            // onConfirmada removes "venta" as it opens the receipt, so back does not return to the
            // finished sale. Example: panel, venta becomes panel, comprobante/42.
            VentaScreen(
                onBack = volver,
                onConfirmada = { id ->
                    ctrl.navigate(Rutas.comprobante(id)) {
                        popUpTo("venta") { inclusive = true }
                    }
                },
            )
        }

        // A missing argument falls back to 0L; with LongType a non-numeric path segment does not
        // match this destination at all.
        composable(
            "comprobante/{ventaId}",
            arguments = listOf(navArgument("ventaId") { type = NavType.LongType }),
        ) { e ->
            val ventaId = e.arguments?.getLong("ventaId") ?: 0L
            // onCerrar pops up to and including "panel" and then pushes a fresh "panel", leaving a
            // stack of one entry. onNuevaVenta keeps "panel" and pushes "venta" on it, so the
            // result is panel, venta.
            ComprobanteScreen(
                ventaId = ventaId,
                onCerrar = {
                    ctrl.navigate("panel") { popUpTo("panel") { inclusive = true } }
                },
                onNuevaVenta = {
                    ctrl.navigate("venta") { popUpTo("panel") }
                },
                onFacturar = { id -> ctrl.navigate(Rutas.facturarVenta(id)) },
                onVerFactura = { id -> ctrl.navigate(Rutas.comprobanteFiscal(id)) },
            )
        }

        composable("ventas") {
            // Opening a receipt from the history pushes it over "ventas", so back returns to the
            // list.
            VentasHistorialScreen(
                onAtras = volver,
                onVerVenta = { id -> ctrl.navigate(Rutas.comprobante(id)) },
            )
        }

        // ── Artículos ─────────────────────────────────────────────────────
        composable("articulos") {
            // onNuevo navigates with id 0, the same value the destination uses when the argument
            // is absent.
            ArticulosScreen(
                onAtras = volver,
                onNuevo = { ctrl.navigate(Rutas.articulo(0)) },
                onEditar = { id -> ctrl.navigate(Rutas.articulo(id)) },
                onRubros = { ctrl.navigate("rubros") },
                onMarcas = { ctrl.navigate("marcas") },
            )
        }
        // onBack and onSaved both just pop, so saving returns to whatever opened the form.
        composable(
            "articulo/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
        ) { e ->
            ArticuloFormScreen(
                id = e.arguments?.getLong("id") ?: 0L,
                onBack = volver,
                onSaved = volver,
            )
        }
        // "rubros" and "marcas" are reached from both the articles list and ConfigScreen; back
        // returns to whichever opened them.
        composable("rubros") { RubrosScreen(onAtras = volver) }
        composable("marcas") { MarcasScreen(onAtras = volver) }

        // ── Clientes / Cuenta corriente ───────────────────────────────────
        composable("clientes") {
            ClientesScreen(
                onAtras = volver,
                onNuevo = { ctrl.navigate(Rutas.cliente(0)) },
                onEditar = { id -> ctrl.navigate(Rutas.cliente(id)) },
                onCuenta = { id -> ctrl.navigate(Rutas.cuenta(id)) },
            )
        }
        // Same shape as the article form: id 0 from onNuevo, and saving or leaving pops one entry.
        composable(
            "cliente/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
        ) { e ->
            ClienteFormScreen(
                id = e.arguments?.getLong("id") ?: 0L,
                onBack = volver,
                onSaved = volver,
            )
        }
        composable("cuentas") {
            CuentasScreen(
                onAtras = volver,
                onCliente = { id -> ctrl.navigate(Rutas.cuenta(id)) },
            )
        }
        // cliId is read once from the entry and reused by onCobrar, so the receipt route always
        // carries the same client as the account shown.
        composable(
            "cuenta/{clienteId}",
            arguments = listOf(navArgument("clienteId") { type = NavType.LongType }),
        ) { e ->
            val cliId = e.arguments?.getLong("clienteId") ?: 0L
            CuentaDetalleScreen(
                clienteId = cliId,
                onAtras = volver,
                onCobrar = { ctrl.navigate(Rutas.recibo(cliId)) },
            )
        }
        composable(
            "recibo/{clienteId}",
            arguments = listOf(navArgument("clienteId") { type = NavType.LongType }),
        ) { e ->
            val cliId = e.arguments?.getLong("clienteId") ?: 0L
            // After saving, the pop returns to the "cuenta/{clienteId}" entry beneath when it was
            // opened from there.
            ReciboFormScreen(clienteId = cliId, onBack = volver, onSaved = volver)
        }

        // ── Caja ──────────────────────────────────────────────────────────
        composable("caja") { CajaScreen(onAtras = volver) }

        // ── Stock ─────────────────────────────────────────────────────────
        composable("stock") {
            StockScreen(
                onBack = volver,
                onMovimientos = { ctrl.navigate("stock/movimientos") },
            )
        }
        // "stock/movimientos" is a separate literal route, not an argument of "stock".
        composable("stock/movimientos") {
            MovimientosStockScreen(onAtras = volver)
        }

        // ── Tools ─────────────────────────────────────────────────────────
        composable("masiva") { MasivaScreen(onAtras = volver) }
        composable("reposicion") { ReposicionScreen(onAtras = volver) }

        // ── Reportes ──────────────────────────────────────────────────────
        composable("reportes") {
            ReportesScreen(
                onAtras = volver,
                onExportar = { ctrl.navigate("reportes/exportar") },
            )
        }
        // Reached from both ReportesScreen and ConfigScreen.
        composable("reportes/exportar") { ExportarScreen(onBack = volver) }

        // ── Configuración ─────────────────────────────────────────────────
        val secciones = listOf(
            "config" to "comercio",
            "config/apariencia" to "apariencia",
        )
        // Registers one destination per pair, both showing ConfigScreen and differing only in
        // seccion. Example: route "config/apariencia" passes seccion "apariencia". Every callback
        // pushes on top, so back returns to the config section that opened it.
        for ((ruta, seccion) in secciones) composable(ruta) {
            ConfigScreen(
                onBack = volver,
                onMediosPago = { ctrl.navigate("config/medios") },
                onRespaldo = { ctrl.navigate("config/respaldo") },
                onRubros = { ctrl.navigate("rubros") },
                onMarcas = { ctrl.navigate("marcas") },
                onImportar = { ctrl.navigate("config/importar") },
                onExportar = { ctrl.navigate("reportes/exportar") },
                onVaciarCatalogo = { ctrl.navigate("config/vaciar-catalogo") },
                onFacturacion = { ctrl.navigate("config/facturacion") },
                seccion = seccion,
                onGuia = { ctrl.navigate("guia") },
            )
        }
        composable("config/medios") { MediosPagoScreen(onAtras = volver) }

        // This route sits under "config/", but the screens it opens use the "facturacion/" prefix.
        composable("config/facturacion") {
            FacturacionScreen(
                onBack = volver,
                onComprobantes = { ctrl.navigate("facturacion/comprobantes") },
                onLibroIva = { ctrl.navigate("facturacion/libro-iva") },
            )
        }
        composable("facturacion/libro-iva") {
            LibroIvaScreen(onBack = volver)
        }
        composable("facturacion/comprobantes") {
            ComprobantesFiscalesScreen(
                onBack = volver,
                onAbrir = { id -> ctrl.navigate(Rutas.comprobanteFiscal(id)) },
            )
        }
        // The id is a sale id, passed to FacturarVentaScreen, whose callbacks receive
        // fiscal-voucher ids.
        composable(
            "facturacion/emitir/{ventaId}",
            arguments = listOf(navArgument("ventaId") { type = NavType.LongType }),
        ) { e ->
            val ventaId = e.arguments?.getLong("ventaId") ?: 0L
            FacturarVentaScreen(
                ventaId = ventaId,
                onAtras = volver,
                onEmitida = { id ->
                    ctrl.navigate(Rutas.comprobanteFiscal(id)) {
                        // popUpTo is given the route pattern, which is how this destination is
                        // registered, so inclusive removes the emission screen. Example:
                        // comprobante/42, facturacion/emitir/42 becomes comprobante/42,
                        // facturacion/comprobante/7.
                        popUpTo("facturacion/emitir/{ventaId}") { inclusive = true }
                    }
                },
                onVerComprobante = { id ->
                    ctrl.navigate(Rutas.comprobanteFiscal(id)) {
                        popUpTo("facturacion/emitir/{ventaId}") { inclusive = true }
                    }
                },
            )
        }
        // onVerComprobante pushes another fiscal voucher without popping, so back returns to the
        // previous voucher.
        composable(
            "facturacion/comprobante/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
        ) { e ->
            val id = e.arguments?.getLong("id") ?: 0L
            ComprobanteFiscalScreen(
                comprobanteId = id,
                onAtras = volver,
                onVerComprobante = { otroId ->
                    ctrl.navigate(Rutas.comprobanteFiscal(otroId))
                },
            )
        }
        composable("config/respaldo") { RespaldoScreen(onBack = volver) }
        composable("config/importar") { ImportarScreen(onBack = volver) }
        // onImportar replaces this screen with the import screen, so back skips it; onRespaldo
        // pushes the backup screen on top, so back returns here.
        composable("config/vaciar-catalogo") {
            ResetCatalogoScreen(
                onAtras = volver,
                onImportar = {
                    ctrl.navigate("config/importar") {
                        popUpTo("config/vaciar-catalogo") { inclusive = true }
                    }
                },
                onRespaldo = { ctrl.navigate("config/respaldo") },
            )
        }
        } // cierra NavHost

        if (mostrarBarra) {
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
            ) {
                // Order here is the left-to-right order of the bar; each route must also be in
                // pestañas or tapping it would hide the bar and skip the tab rules in ir.
                val items = listOf(
                    Triple("panel", "Inicio", Icons.Default.Home),
                    Triple("articulos", "Artículos", Icons.Default.Inventory2),
                    Triple("ventas", "Ventas", Icons.Default.ReceiptLong),
                    Triple("menu", "Menú", Icons.Default.GridView),
                )
                // Selection is an exact route compare, and onClick does nothing on the active tab,
                // so re-tapping it neither resets nor re-navigates it.
                items.forEach { (ruta, label, icono) ->
                    NavigationBarItem(
                        selected = rutaActual == ruta,
                        onClick = { if (rutaActual != ruta) ir(ruta) },
                        icon = { Icon(icono, contentDescription = null) },
                        label = { Text(label) },
                    )
                }
            }
        }
    } // cierra Column
}
