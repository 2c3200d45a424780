package ar.com.beltafen.go.ui.stock

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.OpcionFiltro
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock
import ar.com.beltafen.go.domain.EstadoExistencia
import ar.com.beltafen.go.domain.FormatoPlanilla
import ar.com.beltafen.go.domain.OrdenExistencias
import ar.com.beltafen.go.ui.comun.EscanerCodigo
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.comun.vmBeltafen

/**
 * Existencias: lista con filtros (texto, estado, rubro, marca) y orden, la ficha del
 * artículo con sus últimos movimientos y las operaciones de stock, y la exportación
 * de la lista a planilla.
 */
@Composable
fun StockScreen(
    onBack: () -> Unit,
    onMovimientos: () -> Unit,
) {
    val vm = vmBeltafen { StockViewModel(it) }
    val e by vm.estado.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }

    LaunchedEffect(e.mensaje) {
        e.mensaje?.let { snackbar.showSnackbar(it); vm.mensajeVisto() }
    }

    if (e.escaneando) {
        Box(Modifier.fillMaxSize()) {
            EscanerCodigo(
                modifier = Modifier.fillMaxSize(),
                onCodigo = vm::onCodigoLeido,
                onCerrar = vm::cerrarEscaner,
            )
        }
        return
    }

    PantallaBeltafen(
        titulo = "Stock",
        subtitulo = Formatos.plural(e.resumen.articulos, "artículo", "artículos") +
            " · costo " + Formatos.moneda(e.resumen.valorCostoCent),
        onAtras = onBack,
        acciones = {
            IconButton(onClick = AbrirEscanerRef(vm), content = ComposableSingletonsStockScreen.scanIcon)
            IconButton(onClick = AbrirExportarRef(vm), content = ComposableSingletonsStockScreen.exportIcon)
            IconButton(onClick = onMovimientos, content = ComposableSingletonsStockScreen.movementsIcon)
        },
        snackbarHostState = snackbar,
    ) { relleno ->
        Column(Modifier.fillMaxSize().padding(relleno)) {
            Filtros(e, vm)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                if (e.cargando) {
                    item(content = ComposableSingletonsStockScreen.loadingItem)
                } else if (e.filas.isEmpty()) {
                    item {
                        EstadoVacio(
                            titulo = if (e.filtro.tieneFiltros) "Ningún artículo con estos filtros" else "Todavía no hay artículos",
                        )
                        if (e.filtro.tieneFiltros) {
                            TextButton(
                                onClick = LimpiarFiltrosAltRef(vm),
                                modifier = Modifier.fillMaxWidth(),
                                content = ComposableSingletonsStockScreen.clearFiltersText,
                            )
                        }
                    }
                } else {
                    items(
                        e.filas.size,
                        key = StockScreenClave({ (it as ArticuloConRubro).articulo.id }, e.filas),
                        contentType = StockScreenTipo(StockScreenNulo, e.filas),
                    ) { i -> StockScreenItem(e.filas, vm)(this, i) }
                    if (e.hayMas) {
                        item {
                            TextButton(onClick = CargarMasRef(vm), modifier = Modifier.fillMaxWidth()) {
                                Text("Ver más")
                            }
                        }
                    }
                }
            }
        }
    }

    e.selector?.let { selector ->
        DialogoSelector(
            selector = selector,
            seleccion = if (selector.tipo == TipoSelector.RUBRO) e.filtro.rubroId else e.filtro.marcaId,
            onElegir = { vm.elegirOpcion(selector.tipo, it) },
            onCerrar = vm::cerrarSelector,
        )
    }
    if (e.articulo != null) FichaArticulo(e, vm)
    if (e.exportarAbierto) DialogoExportar(e, vm)
}

/** Búsqueda, resumen, chips de estado y selectores de rubro, marca y orden. */
@Composable
private fun Filtros(e: EstadoStock, vm: StockViewModel) {
    var ordenAbierto by remember { mutableStateOf(false) }
    Column(Modifier.padding(horizontal = 14.dp, vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(
            value = e.filtro.texto,
            onValueChange = OnTextoRef(vm),
            placeholder = ComposableSingletonsStockScreen.searchText,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Venta ${Formatos.moneda(e.resumen.valorVentaCent)} · " +
                    "${e.resumen.sinStock} sin stock · ${e.resumen.stockBajo} bajo mínimo",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            if (e.resumen.negativos > 0) {
                TextButton(onClick = VerNegativosRef(vm)) { Text("${e.resumen.negativos} negativos") }
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(EstadoExistencia.entries) { estado ->
                FilterChip(
                    selected = e.filtro.estado == estado,
                    onClick = { OnEstadoRef(vm)(estado) },
                    label = { Text(estado.etiqueta) },
                )
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            item {
                AssistChip(
                    onClick = { vm.abrirSelector(TipoSelector.RUBRO) },
                    label = { Text(e.rubroNombre ?: "Rubro") },
                    leadingIcon = ComposableSingletonsStockScreen.categoryIcon,
                    trailingIcon = ComposableSingletonsStockScreen.dropDownIcon,
                )
            }
            item {
                AssistChip(
                    onClick = { vm.abrirSelector(TipoSelector.MARCA) },
                    label = { Text(e.marcaNombre ?: "Marca") },
                    leadingIcon = ComposableSingletonsStockScreen.sellIcon,
                    trailingIcon = ComposableSingletonsStockScreen.dropDownIcon,
                )
            }
            item {
                Box {
                    AssistChip(
                        onClick = { ordenAbierto = true },
                        label = { Text(e.filtro.orden.etiqueta) },
                        leadingIcon = ComposableSingletonsStockScreen.sortIcon,
                        trailingIcon = ComposableSingletonsStockScreen.dropDownIcon,
                    )
                    DropdownMenu(expanded = ordenAbierto, onDismissRequest = { ordenAbierto = false }) {
                        OrdenExistencias.entries.forEach { orden ->
                            DropdownMenuItem(
                                text = { Text(orden.etiqueta) },
                                onClick = { ordenAbierto = false; OnOrdenRef(vm)(orden) },
                            )
                        }
                    }
                }
            }
            if (e.filtro.tieneFiltros) {
                item {
                    TextButton(onClick = LimpiarFiltrosRef(vm), content = ComposableSingletonsStockScreen.clearText)
                }
            }
        }
    }
}

/** Un renglón de la lista: descripción, código y rubro, stock y precio. */
@Composable
internal fun FilaExistencia(fila: ArticuloConRubro, onClick: () -> Unit) {
    val a = fila.articulo
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(a.descripcion, style = MaterialTheme.typography.titleSmall)
                Text(
                    listOfNotNull(a.codigo, fila.rubroNombre, fila.marcaNombre).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    Formatos.cantidad(a.stock),
                    style = MaterialTheme.typography.titleMedium,
                    color = when {
                        a.stock <= 0 -> MaterialTheme.colorScheme.error
                        a.stock < a.stockMinimo -> MaterialTheme.colorScheme.tertiary
                        else -> MaterialTheme.colorScheme.onSurface
                    },
                )
                Text(Formatos.moneda(a.precioCent), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Lista de rubros o marcas para filtrar, con cuántos artículos tiene cada uno. */
@Composable
private fun DialogoSelector(
    selector: SelectorAbierto,
    seleccion: Long?,
    onElegir: (OpcionFiltro?) -> Unit,
    onCerrar: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onCerrar,
        title = { Text(selector.tipo.titulo) },
        text = {
            if (selector.cargando) {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text("Cargando…")
                }
            } else {
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    items(
                        selector.opciones.size,
                        key = DialogoSelectorClave({ (it as OpcionFiltro).id }, selector.opciones),
                        contentType = DialogoSelectorTipo(DialogoSelectorNulo, selector.opciones),
                    ) { i -> DialogoSelectorItem(selector.opciones, seleccion, onElegir)(this, i) }
                }
            }
        },
        confirmButton = { TextButton(onClick = onCerrar, content = ComposableSingletonsStockScreen.closeText) },
        dismissButton = { TextButton(onClick = { onElegir(null) }) { Text(selector.tipo.todos) } },
    )
}

/** Ficha del artículo: datos, últimos movimientos y la operación a registrar. */
@Composable
private fun FichaArticulo(e: EstadoStock, vm: StockViewModel) {
    val fila = e.articulo ?: return
    val a = fila.articulo
    val operaciones = OperacionStock.entries.filter {
        it != OperacionStock.TRANSFERENCIA || e.hayVariosDepositos
    }
    AlertDialog(
        onDismissRequest = vm::cerrarFicha,
        title = { Text(a.descripcion) },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    "Código ${a.codigo} · stock ${Formatos.cantidad(a.stock)} · mínimo ${Formatos.cantidad(a.stockMinimo)}",
                    style = MaterialTheme.typography.bodyMedium,
                )
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(operaciones) { op ->
                        FilterChip(
                            selected = e.operacion == op,
                            onClick = { vm.onOperacion(op) },
                            label = { Text(op.etiqueta) },
                        )
                    }
                }
                OutlinedTextField(
                    value = e.cantidad,
                    onValueChange = OnCantidadRef(vm),
                    label = { Text(if (e.operacion == OperacionStock.CONTEO) "Stock contado" else "Cantidad") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
                if (e.operacion == OperacionStock.TRANSFERENCIA) {
                    Text("Destino", style = MaterialTheme.typography.labelLarge)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(e.depositos.filter { !it.esPrincipal }) { d ->
                            FilterChip(
                                selected = e.depositoDestino?.id == d.id,
                                onClick = { vm.onDestino(d) },
                                label = { Text(d.nombre) },
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = e.observacion,
                    onValueChange = OnObservacionRef(vm),
                    label = { Text("Observación") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                HorizontalDivider()
                Text("Últimos movimientos", style = MaterialTheme.typography.labelLarge)
                if (e.ultimos.isEmpty()) {
                    Text("Sin movimientos", style = MaterialTheme.typography.bodySmall)
                }
                e.ultimos.forEach { m ->
                    Row {
                        Text(
                            "${Fechas.visible(m.fecha)} · ${TipoMovimientoStock.valueOf(m.tipo).etiqueta}",
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            "${Formatos.cantidad(m.cantidad)} → ${Formatos.cantidad(m.stockPosterior)}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = vm::confirmar, enabled = !e.guardando) { Text("Registrar") }
        },
        dismissButton = { TextButton(onClick = vm::cerrarFicha, content = ComposableSingletonsStockScreen.closeText) },
    )
}

/** Exportar la lista filtrada: formato, guardar con el selector del sistema o compartir. */
@Composable
private fun DialogoExportar(e: EstadoStock, vm: StockViewModel) {
    val contexto = LocalContext.current
    val guardar = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument(e.formato.tipo),
    ) { uri -> if (uri != null) vm.guardar(uri, e.formato) }
    AlertDialog(
        onDismissRequest = vm::cerrarExportar,
        title = { Text("Exportar el stock") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (e.descripcionFiltro.isNotBlank()) {
                    Text(e.descripcionFiltro, style = MaterialTheme.typography.bodySmall)
                }
                FormatoPlanilla.entries.forEach { formato ->
                    Row(
                        Modifier.fillMaxWidth().clickable { vm.onFormato(formato) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = e.formato == formato, onClick = { vm.onFormato(formato) })
                        Column {
                            Text(formato.etiqueta)
                            Text(formato.detalle, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                OutlinedButton(
                    onClick = { guardar.launch(vm.nombreSugerido()) },
                    enabled = !e.exportando,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Guardar en el teléfono") }
                OutlinedButton(
                    onClick = { vm.compartir(contexto) },
                    enabled = !e.exportando,
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsStockScreen.shareText,
                )
            }
        },
        confirmButton = { TextButton(onClick = vm::cerrarExportar, content = ComposableSingletonsStockScreen.closeText) },
    )
}
