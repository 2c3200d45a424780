/*
 * Draws the app's home dashboard. DashboardScreen gets a DashboardViewModel built from the app
 * container, collects the view model's panel state and the licence state, and hands both to
 * ContenidoPanel. ContenidoPanel works out one compact flag from the window width and the font
 * scale, then fills a LazyColumn through contenidoPanelContent. That flag is passed down as the
 * stacking flag to every FilaAdaptable, so paired cards sit side by side or stack in a column. No
 * section navigates by itself: each tap calls the irA callback with a route string. The home
 * design stored in the panel state chooses one of four header layouts in CabeceraOperativa.
 */
package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.AccesoRapido
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.comun.TarjetaBeltafen
import ar.com.beltafen.go.ui.comun.TarjetaMetrica
import ar.com.beltafen.go.ui.theme.ColoresDatos
import ar.com.beltafen.go.ui.theme.DisenosInicio
import ar.com.beltafen.go.ui.theme.coloresDatos

/**
 * Panel principal: toma el estado del panel y el de la licencia y muestra [ContenidoPanel].
 */
@Composable
fun DashboardScreen(irA: (String) -> Unit) {
    // The container comes from the context. The factory only runs when the owner's store has no
    // DashboardViewModel yet, so later recompositions reuse the same instance.
    val contexto = LocalContext.current
    val contenedor = contexto.getContenedor()
    val vm: DashboardViewModel = viewModel(factory = viewModelFactory {
        initializer { DashboardViewModel(contenedor) }
    })
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, and each
    // new panel state recomposes the screen.
    val estado by vm.estado.collectAsStateWithLifecycle()

    // Estado de licencia: define si se muestra el cartel de dias de demo.
    val estadoLicencia by LocalContext.current.getContenedor().licencia.estado.collectAsStateWithLifecycle()

    // demoDias is null unless enDemo is true. For example, enDemo true with diasDemoRestantes 5
    // passes 5 and the demo card shows. With enDemo false, null is passed and the card is hidden,
    // whatever day count the licence holds.
    ContenidoPanel(
        estado = estado,
        irA = irA,
        demoDias = estadoLicencia.diasDemoRestantes.takeIf { estadoLicencia.enDemo },
    )
}

/**
 * Cuerpo del panel, separado del ViewModel; recibe el [estado] ya armado.
 */
@Composable
fun ContenidoPanel(estado: EstadoPanel, irA: (String) -> Unit, demoDias: Int? = null) {
    // Theme values are read here, in composable scope, because the LazyColumn builder lambda is
    // not composable. The compact flag below is true for a 340dp window at font scale 1.0, and
    // also for a wide 411dp window at font scale 1.3.
    val colorScheme = MaterialTheme.colorScheme
    val datos = coloresDatos
    // En pantallas angostas (< 360dp) o con fuente del sistema grande se usa un
    // diseño compacto: menos tamaño de fuente y menos padding en los botones.
    val compacto = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() } < 360.dp ||
        LocalDensity.current.fontScale > 1.2f
    // The subtitle is the business name.
    PantallaBeltafen(
        titulo = "BELTAFEN GO",
        subtitulo = estado.nombreComercio,
        acciones = {
            // Accesos directos a Apariencia y a Configuracion.
            IconButton(onClick = { irA("config/apariencia") }, content = ComposableSingletonsDashboardScreenKt.lambda176962995)
            IconButton(onClick = { irA("config") }, content = ComposableSingletonsDashboardScreenKt.lambda605368682)
        },
    ) { relleno ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(relleno),
            contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The compact flag is passed in the analiticaSegura position, so from here on it
            // decides whether the adaptable rows stack.
            contenidoPanelContent(demoDias, estado, irA, colorScheme, compacto, datos)
        }
    }
}

// Builds the items of the dashboard panel's lazy list.
internal fun LazyListScope.contenidoPanelContent(
    diasRestantes: Int?,
    panel: EstadoPanel,
    alNavegar: (String) -> Unit,
    scheme: ColorScheme,
    analiticaSegura: Boolean,
    datos: ColoresDatos,
) {
    // The demo card is added only when a day count was passed, and the whole card navigates to the
    // "licencia" route. The day text comes from Formatos.plural with the count and the two word
    // forms.
    if (diasRestantes != null) {
        item {
            Card(
                onClick = { alNavegar("licencia") },
                colors = CardDefaults.cardColors(
                    containerColor = scheme.secondaryContainer,
                    contentColor = scheme.onSecondaryContainer,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        "Modo demo · " + Formatos.plural(diasRestantes, "día restante", "días restantes"),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Text(
                        "10 ventas/día · 10 clientes · 1000 artículos",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        "Activar y conservar mis datos →",
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }

    // Greeting item: a fixed heading above today's date, formatted by Fechas.diaVisible.
    item {
        Column {
            Text(
                text = "Tu negocio, al día",
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = Fechas.diaVisible(Fechas.diaHoy()),
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurfaceVariant,
            )
        }
    }

    // The header gets the stacking flag and the home design key from the panel state, and chooses
    // its layout from them itself.
    item { CabeceraOperativa(panel, analiticaSegura, panel.disenoInicio, alNavegar) }

    // The stock warning appears when either counter is above zero, and tapping it opens the
    // "stock" route.
    if (panel.stockBajo > 0 || panel.sinStock > 0) {
        item {
            Card(
                onClick = { alNavegar("stock") },
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = scheme.errorContainer,
                    contentColor = scheme.onErrorContainer,
                ),
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(22.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Revisá el stock", style = MaterialTheme.typography.titleSmall)
                        // Only the non-zero counts are listed, with out-of-stock first. sinStock 2
                        // and stockBajo 0 give "2 sin stock". sinStock 3 and stockBajo 4 give "3
                        // sin stock · 4 bajo el mínimo".
                        Text(
                            listOfNotNull(
                                "${panel.sinStock} sin stock".takeIf { panel.sinStock > 0 },
                                "${panel.stockBajo} bajo el mínimo".takeIf { panel.stockBajo > 0 },
                            ).joinToString(" · "),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Ver stock", modifier = Modifier.size(20.dp))
                }
            }
        }
    }

    // Each section heading passes a route through its action, so its text button navigates.
    // Encabezado switches to a column layout at large font scales.
    item {
        Encabezado(
            "Resumen de hoy",
            "Ver ventas",
            { alNavegar("ventas") },
        )
    }
    // Today's metrics get the stacking flag, the panel state, navigation and the data colours
    // captured in ContenidoPanel.
    item { contenidoPanelHoy(analiticaSegura, panel, alNavegar, datos) }
    // The cash card gets no navigation callback, so nothing in it is tappable.
    item { contenidoPanelCaja(analiticaSegura, panel, datos) }

    item {
        Encabezado(
            "Una mirada al mes",
            "Reportes",
            { alNavegar("reportes") },
        )
    }
    // The month section follows its own heading, which links to "reportes".
    item { contenidoPanelMes(analiticaSegura, panel, alNavegar, datos) }
    item { HorizontalDivider() }

    item(content = ComposableSingletonsDashboardScreenKt.lambda537033717)
    // Quick-access grid for clients, accounts, invoices and the VAT book. The stacking flag
    // arrives there as expandido, so true stacks the rows.
    item { ContenidoPanelItem(analiticaSegura, panel, alNavegar) }
    // A text button that opens the "menu" route, below the quick-access grid.
    item { TextButton({ alNavegar("menu") }, content = ComposableSingletonsDashboardScreenKt.lambda2121732261) }

    // The best-sellers heading and rows are added only when the list has entries. Each row is
    // keyed by its index and drawn with the colour scheme captured above.
    if (panel.masVendidos.isNotEmpty()) {
        item(content = ComposableSingletonsDashboardScreenKt.lambda1453687221)
        items(
            panel.masVendidos.size,
            IndexedItemKey({ i, _ -> i }, panel.masVendidos),
            IndexedItemContentType(panel.masVendidos),
        ) { i -> IndexedItemContent(panel.masVendidos, scheme)(this, i) }
    }
}

// Operative header: lays out the dashboard actions for the chosen home design.
@Composable
private fun CabeceraOperativa(estado: EstadoPanel, apilar: Boolean, diseno: String, irA: (String) -> Unit) {
    // The three secondary shortcuts are (label, icon, route) triples, destructured as (t, i, p) in
    // the loops below.
    val secundarios = listOf(
        Triple("Artículos", Icons.Default.Inventory2, "articulos"),
        Triple("Caja", Icons.Default.AccountBalanceWallet, "caja"),
        Triple("Reponer", Icons.Default.Inventory, "reposicion"),
    )
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The keys operativo, ejecutivo and compacto get their own layouts. Any other key falls
        // through to the else branch, the default layout.
        when (DisenosInicio.de(diseno).clave) {
            "operativo" -> {
                // Operative design: a heading linking to the menu, then two adaptable rows of
                // action cards. Only "Nueva venta" is marked principal.
                Encabezado("Acciones principales", "Ver menú") { irA("menu") }
                FilaAdaptable(
                    apilar,
                    { AccionOperativa("Nueva venta", "Escanear y cobrar", Icons.Default.ShoppingCart, it, true) { irA("venta") } },
                    { AccionOperativa("Artículos", "Precios y catálogo", Icons.Default.Inventory2, it) { irA("articulos") } },
                )
                // The Reponer card shows a badge only with pending restocks. reposicionPendiente 3
                // gives the badge "3", and 0 gives null, so no badge is drawn.
                FilaAdaptable(
                    apilar,
                    { AccionOperativa("Caja", "Movimientos del día", Icons.Default.AccountBalanceWallet, it) { irA("caja") } },
                    { AccionOperativa("Reponer", "Stock y costos", Icons.Default.Inventory, it, aviso = estado.reposicionPendiente.takeIf { n -> n > 0 }?.toString()) { irA("reposicion") } },
                )
            }
            "ejecutivo" -> {
                // Executive design starts with two metric cards: today's sales with its operation
                // count, and the amount owed with its debtor count. The debt uses
                // Formatos.monedaCorta instead of Formatos.moneda.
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
                // After the metrics come the compact-styled sale button and the three secondary
                // buttons. When stacking, each button takes the full width. Otherwise they share
                // one row in equal weights with single-line labels and smaller icons.
                BotonNuevaVenta(irA, true)
                if (apilar) {
                    secundarios.forEach { (t, i, p) -> OutlinedButton({ irA(p) }, Modifier.fillMaxWidth()) { Icon(i, null); Spacer(Modifier.width(8.dp)); Text(t) } }
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        secundarios.forEach { (t, i, p) ->
                            OutlinedButton({ irA(p) }, Modifier.weight(1f)) {
                                Icon(i, null, Modifier.size(18.dp)); Spacer(Modifier.width(5.dp)); Text(t, maxLines = 1)
                            }
                        }
                    }
                }
            }
            "compacto" -> {
                // When stacking, chunked(2) gives [Artículos, Caja] and [Reponer]. The one-item
                // row gets a menu button as its second cell, so both rows keep two equal halves.
                if (apilar) {
                    BotonNuevaVenta(irA, true)
                    secundarios.chunked(2).forEach { fila ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            fila.forEach { (t, i, p) -> OutlinedButton({ irA(p) }, Modifier.weight(1f)) { Icon(i, null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text(t, maxLines = 1) } }
                            if (fila.size == 1) OutlinedButton({ irA("menu") }, Modifier.weight(1f), content = ComposableSingletonsDashboardScreenKt.lambda687509104)
                        }
                    }
                } else {
                    // Side by side, the sale button has weight 1.45 against 1 for the column
                    // holding the first two shortcuts. That gives it about 1.45 / 2.45 ≈ 59% of
                    // the width before spacing. Reponer and Menú then share a second row.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        BotonNuevaVenta(irA, true, Modifier.weight(1.45f))
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            secundarios.take(2).forEach { (t, i, p) ->
                                OutlinedButton({ irA(p) }, Modifier.fillMaxWidth()) { Icon(i, null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text(t) }
                            }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        OutlinedButton({ irA("reposicion") }, Modifier.weight(1f), content = ComposableSingletonsDashboardScreenKt.lambda1232593498)
                        TextButton({ irA("menu") }, Modifier.weight(1f)) { Icon(Icons.Default.Menu, null, Modifier.size(16.dp)); Spacer(Modifier.width(5.dp)); Text("Menú", maxLines = 1) }
                    }
                }
            }
            else -> {
                // Default design: a full-size sale button, a heading linking to the menu, then the
                // shortcuts. Only the "reposicion" quick access gets a badge, holding the pending
                // count when it is above zero.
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

// Card button that opens a new sale and shows its title and subtitle.
@Composable
private fun BotonNuevaVenta(
    irA: (String) -> Unit,
    compacto: Boolean = false,
    modifier: Modifier = Modifier
) {
    val colors = MaterialTheme.colorScheme
    // remember, keyed on irA, keeps the same click lambda while the callback is unchanged, and
    // builds a new one when a different irA arrives.
    val abrirVenta = remember(irA) { { irA("venta") } }

    // The modifier is the caller's (for example a row weight), extended with fillMaxWidth.
    // compacto shrinks the corner radius from 24 to 18dp, the padding from 20 to 16dp, the icon
    // from 28 to 23dp and the title style.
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
            Icon(
                imageVector = Icons.Filled.ShoppingCart,
                contentDescription = null,
                modifier = Modifier
                    .background(colors.onPrimary.copy(alpha = 0.14f), RoundedCornerShape(14.dp))
                    .padding(if (compacto) 10.dp else 14.dp)
                    .size(if (compacto) 23.dp else 28.dp)
            )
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
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = "Abrir venta",
                modifier = Modifier.size(22.dp)
            )
        }
    }
}

/**
 * Action card used by the operative design. principal swaps the bordered surface colours for
 * primary colours with no border. A non-null aviso draws a badge on the icon's top-end corner.
 */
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
            // TopEnd alignment in the Box lays the badge over the icon's corner instead of next to
            // it.
            Box(contentAlignment = Alignment.TopEnd) {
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
                if (aviso != null) {
                    Badge { Text(aviso) }
                }
            }
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = titulo,
                    style = MaterialTheme.typography.titleMedium
                )
                // The detail line uses the card's own text colour at 78% alpha, so it works on
                // both primary and surface cards.
                Text(
                    text = detalle,
                    style = MaterialTheme.typography.bodySmall,
                    color = textos.copy(alpha = 0.78f)
                )
            }
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
        }
    }
}

// Lays out two slots in a column when the flag is set and in a row otherwise.
@Composable
private fun FilaAdaptable(
    apilar: Boolean,
    primero: @Composable (Modifier) -> Unit,
    segundo: @Composable (Modifier) -> Unit,
) {
    // Each slot gets the modifier it must apply: full width when stacked, or weight 1 in a row, so
    // each slot gets half the width minus the 12dp gap.
    if (apilar) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            primero(Modifier.fillMaxWidth())
            segundo(Modifier.fillMaxWidth())
        }
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            primero(Modifier.weight(1f))
            segundo(Modifier.weight(1f))
        }
    }
}

// Title with an optional text action; stacked vertically when the font scale is large.
@Composable
internal fun Encabezado(
    texto: String,
    accion: String? = null,
    onClick: () -> Unit = {},
) {
    // Uses the same 1.2 font-scale threshold as the compact check in ContenidoPanel, but reads it
    // on its own. When accion is null only the title is drawn and onClick is never called.
    val enColumna = LocalDensity.current.fontScale > 1.2f
    if (enColumna) {
        Column {
            Text(texto, style = MaterialTheme.typography.titleMedium)
            if (accion != null) TextButton(onClick = onClick) { Text(accion) }
        }
    } else {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(texto, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            if (accion != null) TextButton(onClick = onClick) { Text(accion) }
        }
    }
}

// Quick-access panel of the dashboard, shown inside a lazy list item
// as a column of two adaptable rows.
@Composable
private fun ContenidoPanelItem(expandido: Boolean, panel: EstadoPanel, onNavegar: (String) -> Unit) {
    // Two adaptable rows with a 10dp gap: clients beside current accounts, then invoices beside
    // the VAT sales book. Each tap passes its route to onNavegar.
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

// Today's figures: sales with their operations and the average ticket, then the gross profit (sales
// less their cost) in the collections colour, or in the expenses colour when cost exceeds sales.
@Composable
private fun contenidoPanelHoy(apilar: Boolean, panel: EstadoPanel, irA: (String) -> Unit, datos: ColoresDatos) {
    // Both metric cards and the profit card navigate, the first two to "ventas" and the profit
    // card to "reportes".
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        FilaAdaptable(
            apilar,
            {
                TarjetaMetrica(
                    titulo = "Ventas",
                    valor = Formatos.moneda(panel.hoy.totalCent),
                    detalle = Formatos.plural(panel.hoy.operaciones, "operación", "operaciones"),
                    icono = Icons.Default.PointOfSale,
                    modifier = it,
                ) { irA("ventas") }
            },
            {
                // The ticket value is shown from ticketPromedioCent as the panel state provides
                // it; no division happens here.
                TarjetaMetrica(
                    titulo = "Ticket promedio",
                    valor = Formatos.moneda(panel.ticketPromedioCent),
                    detalle = "por operación",
                    icono = Icons.Default.Receipt,
                    modifier = it,
                ) { irA("ventas") }
            },
        )
        // A profit of exactly zero is not below zero, so it takes the cobros colour. A value such
        // as -150 cents takes egresos.
        TarjetaBeltafen(Modifier.fillMaxWidth().clickable { irA("reportes") }, padding = 14.dp) {
            // FilaDato's value takes the content colour; its label keeps its own.
            CompositionLocalProvider(LocalContentColor provides if (panel.utilidadHoyCent < 0) datos.egresos else datos.cobros) {
                FilaDato("Ganancia bruta", Formatos.moneda(panel.utilidadHoyCent), destacado = true)
            }
        }
    }
}

// Today's caja: open (number and opening time) or closed, and the cash it holds. It leads nowhere,
// as its call passes no navigation.
@Composable
private fun contenidoPanelCaja(apilar: Boolean, panel: EstadoPanel, datos: ColoresDatos) {
    // A non-null caja means an open cash register. A null caja shows "Cerrada" and skips the
    // number line, while the cash amount from saldoCajaCent is still shown in the cobros colour.
    val caja = panel.caja
    TarjetaBeltafen(Modifier.fillMaxWidth(), padding = 14.dp) {
        FilaAdaptable(
            apilar,
            { Box(it) { FilaDato("Caja", if (caja != null) "Abierta" else "Cerrada") } },
            {
                Box(it) {
                    CompositionLocalProvider(LocalContentColor provides datos.cobros) {
                        FilaDato("Efectivo", Formatos.moneda(panel.saldoCajaCent))
                    }
                }
            },
        )
        if (caja != null) {
            // The opening time is formatted by Fechas.hora from the register's fechaApertura.
            Text(
                "N° ${caja.numero} · abierta a las ${Fechas.hora(caja.fechaApertura)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

// The month so far: sales with their operations, and the profit (sales less their cost) coloured as
// today's.
@Composable
private fun contenidoPanelMes(apilar: Boolean, panel: EstadoPanel, irA: (String) -> Unit, datos: ColoresDatos) {
    // Computed here in cents. A total of 150000 with a cost of 90000 gives 60000, shown through
    // Formatos.moneda. A cost above the total gives a negative value in the egresos colour.
    val gananciaCent = panel.mes.totalCent - panel.mes.costoCent
    FilaAdaptable(
        apilar,
        {
            TarjetaMetrica(
                titulo = "Vendido en el mes",
                valor = Formatos.moneda(panel.mes.totalCent),
                detalle = Formatos.plural(panel.mes.operaciones, "operación", "operaciones"),
                icono = Icons.Default.CalendarMonth,
                modifier = it,
            ) { irA("reportes") }
        },
        {
            // The click is chained onto the slot's modifier, so the weight or full width set by
            // FilaAdaptable is kept.
            TarjetaBeltafen(it.clickable { irA("reportes") }, padding = 14.dp) {
                Text("Ganancia del mes", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    Formatos.moneda(gananciaCent),
                    style = MaterialTheme.typography.headlineSmall,
                    color = if (gananciaCent < 0) datos.egresos else datos.cobros,
                )
                // The month's cost is shown beneath the profit so the subtraction can be read from
                // the card.
                Text(
                    "Costo " + Formatos.moneda(panel.mes.costoCent),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
    )
}
