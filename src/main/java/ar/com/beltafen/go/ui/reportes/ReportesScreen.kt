/*
 * Builds the reports screen as one scrolling list of cards, all read from the estado flow of
 * ReportesViewModel. The view model is created through a factory from the app's contenedor, its
 * state is collected with lifecycle awareness, and cargar is launched when the screen enters
 * composition. A first row of period chips hands the view model, the live state holder and the day
 * selection to ReportesItemContent, while every card after it only reads fields of estado. The
 * day, payment method, top item, rubro and customer sections are skipped when their lists are
 * empty; totals, result, current accounts and stock always show.
 */
package ar.com.beltafen.go.ui.reportes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.ui.comun.BarraRanking
import ar.com.beltafen.go.ui.comun.ColumnaGrafico
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.GraficoAnillo
import ar.com.beltafen.go.ui.comun.GraficoBarras
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.comun.PorcionAnillo
import ar.com.beltafen.go.ui.comun.Variacion
import ar.com.beltafen.go.ui.theme.coloresDatos

/** Reportes del período: ventas, resultado, cobros, rankings y stock. */
@Composable
fun ReportesScreen(
    onAtras: () -> Unit,
    onExportar: () -> Unit
) {
    // The container comes from the current Context and is captured by the initializer, which
    // viewModel only runs when no ReportesViewModel exists yet for this owner, so recompositions
    // reuse the same instance.
    val contenedor = LocalContext.current.getContenedor()
    val vm: ReportesViewModel = viewModel(factory = viewModelFactory {
        initializer { ReportesViewModel(contenedor) }
    })
    // The State holder is kept apart from the delegated value below so the holder itself, not a
    // value read once, can be passed to ReportesItemContent.
    val estadoVivo = vm.estado.collectAsStateWithLifecycle()
    val estado by estadoVivo
    // Barra seleccionada del gráfico por día (índice), se reinicia al cambiar de período.
    val seleccion = remember { mutableStateOf<Int?>(null) }
    // Read once here so the debt bars can use egresos and the customer purchase bars can use
    // cobros.
    val colores = coloresDatos
    // Keyed on Unit, the effect starts cargar once per entry into composition, not again when a
    // new estado triggers recomposition.
    LaunchedEffect(Unit) { vm.cargar() }

    // The export action only calls onExportar; estado is not passed to it from here.
    PantallaBeltafen(
        titulo = "Reportes",
        onAtras = onAtras,
        acciones = {
            IconButton(onClick = onExportar, content = ComposableSingletonsReportesScreenKt.iconoExportar)
        }
    ) { relleno ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(relleno),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    val periodos = PeriodoReporte.entries
                    // One chip per PeriodoReporte entry in declaration order; keys are built from
                    // each entry's name through ReportesItemKey, and enum names are unique, so no
                    // two chips share a key.
                    items(periodos.size, ReportesItemKey({ it.name }, periodos), ReportesItemContentType(ReportesItemNullKey, periodos)) { i ->
                        ReportesItemContent(i, periodos, vm, estadoVivo, seleccion)
                    }
                }
            }
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("VENDIDO", style = MaterialTheme.typography.labelMedium)
                        // Both the sold amount and the average ticket go through Formatos.moneda,
                        // so this card and the result card format money the same way.
                        Text(Formatos.moneda(estado.resumen.totalCent), style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.Bold)
                        Variacion(porcentaje = estado.variacion)
                        Spacer(Modifier.padding(vertical = 3.dp))
                        FilaDato("Operaciones", estado.resumen.operaciones.toString())
                        // The average ticket is taken ready from estado rather than divided here,
                        // so a period with zero operations does no division in this screen.
                        FilaDato("Ticket promedio", Formatos.moneda(estado.ticketCent))
                    }
                }
            }
            // Evolución del período: una barra por día. Solo aparece si hay datos por día.
            if (estado.porDia.isNotEmpty()) {
                // Heading and chart are separate list items inside the same check, so both appear
                // or both are skipped together.
                item(content = ComposableSingletonsReportesScreenKt.tituloComoSeVendio)
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            // The selected index lives in seleccion, outside the chart; a tap
                            // writes the new index through onSeleccionar and the chart gets it
                            // back as seleccionada on the next composition.
                            GraficoBarras(
                                columnas = estado.porDia.map {
                                    // Each day becomes one column whose label is the first five
                                    // characters of Fechas.diaVisible, so that text must be at
                                    // least five characters long or substring throws; the detail
                                    // pluralizes the day's operation count.
                                    ColumnaGrafico(
                                        etiqueta = Fechas.diaVisible(it.dia).substring(0, 5),
                                        valor = it.totalCent,
                                        detalle = Formatos.plural(it.operaciones, "operación", "operaciones")
                                    )
                                },
                                formatear = { Formatos.monedaCorta(it) },
                                seleccionada = seleccion.value,
                                onSeleccionar = { seleccion.value = it }
                            )
                        }
                    }
                }
            }

            // Resultado del período: importe vendido frente a su costo.
            // El costo es el que tenía cada artículo al momento de la venta.
            item(content = ComposableSingletonsReportesScreenKt.tituloRentabilidad)
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        FilaDato("Importe vendido", Formatos.moneda(estado.resumen.totalCent))
                        FilaDato("Costo de lo vendido", Formatos.moneda(estado.resumen.costoCent))
                        // Utilidad and margen are read from estado, not computed from the two rows
                        // above, so these rows show only what the state already holds.
                        FilaDato("Utilidad bruta", Formatos.moneda(estado.utilidadCent), destacado = true)
                        FilaDato("Margen sobre venta", Formatos.porcentaje(estado.margenPorcentaje))
                        Text(
                            "Calculado con el costo que tenía cada artículo al momento de venderlo.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
            // Reparto del importe vendido por medio de cobro.
            if (estado.porMedio.isNotEmpty()) {
                item(content = ComposableSingletonsReportesScreenKt.tituloConQuePagaron)
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            // Each slice carries the payment method name, its total and its count
                            // as cobro or cobros; the centre reads Vendido because the slices
                            // split the sold amount.
                            GraficoAnillo(
                                porciones = estado.porMedio.map {
                                    PorcionAnillo(
                                        etiqueta = it.medioNombre,
                                        valor = it.totalCent,
                                        detalle = Formatos.plural(it.operaciones, "cobro", "cobros")
                                    )
                                },
                                formatear = { Formatos.monedaCorta(it) },
                                etiquetaCentro = "Vendido"
                            )
                        }
                    }
                }
            }
            if (estado.masVendidos.isNotEmpty()) {
                item(content = ComposableSingletonsReportesScreenKt.tituloMasVendido)
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            // The top amount is passed as maximo to every bar so each bar scales
                            // against the best seller; with amounts 500 and 250 the second bar is
                            // drawn against 500. maxOf would throw on an empty list, which the
                            // check above rules out.
                            val max = estado.masVendidos.maxOf { it.importeCent }
                            // Every entry in masVendidos is drawn, in the order estado gives, with
                            // its quantity followed by u. as detail.
                            estado.masVendidos.forEach { mv ->
                                BarraRanking(
                                    etiqueta = mv.descripcion,
                                    valor = mv.importeCent,
                                    maximo = max,
                                    detalle = "${Formatos.cantidad(mv.cantidad)} u."
                                )
                            }
                        }
                    }
                }
            }
            // Reparto del importe vendido por rubro.
            if (estado.porRubro.isNotEmpty()) {
                item(content = ComposableSingletonsReportesScreenKt.tituloPorRubro)
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            GraficoAnillo(
                                porciones = estado.porRubro.map {
                                    // Rubro slices pass only a label and an amount, with no detail
                                    // line.
                                    PorcionAnillo(etiqueta = it.rubro, valor = it.importeCent)
                                },
                                formatear = { Formatos.monedaCorta(it) },
                                etiquetaCentro = "Vendido"
                            )
                        }
                    }
                }
            }
            // This section has no emptiness check, so with no debtors it still shows, with a count
            // of 0 and the total of an empty sum.
            item(content = ComposableSingletonsReportesScreenKt.tituloCuentasCorrientes)
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        FilaDato("Cobrado en el período", Formatos.moneda(estado.cobradoCent))
                        // Only customers with a positive saldoCent count as debtors; zero or
                        // negative balances are left out of the count, the total and the bars.
                        FilaDato("Clientes con deuda", estado.deudores.count { it.saldoCent > 0 }.toString())
                        FilaDato("Total a cobrar", Formatos.moneda(estado.deudores.filter { it.saldoCent > 0 }.sumOf { it.saldoCent }), destacado = true)
                        // take(8) keeps the first eight positive balances in the order deudores
                        // already has; nothing here sorts them, so that order decides who appears.
                        val topDeudores = estado.deudores.filter { it.saldoCent > 0 }.take(8)
                        if (topDeudores.isNotEmpty()) {
                            Spacer(Modifier.padding(vertical = 4.dp))
                            // The scale comes from the shown eight only, so the longest bar is the
                            // largest of those; the isNotEmpty check keeps maxOf from throwing.
                            val maxSaldo = topDeudores.maxOf { it.saldoCent }
                            topDeudores.forEach { cli ->
                                BarraRanking(
                                    etiqueta = cli.nombre,
                                    valor = cli.saldoCent,
                                    maximo = maxSaldo,
                                    detalle = Formatos.moneda(cli.saldoCent),
                                    color = colores.egresos
                                )
                            }
                        }
                    }
                }
            }
            // Clientes que más compraron en el período.
            if (estado.porCliente.isNotEmpty()) {
                item(content = ComposableSingletonsReportesScreenKt.tituloQuienCompraMas)
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            // Unlike the debtor list, porCliente is not cut to a fixed size here,
                            // so every entry gets a bar scaled against the largest total.
                            val max = estado.porCliente.maxOf { it.totalCent }
                            estado.porCliente.forEach { cli ->
                                BarraRanking(
                                    etiqueta = cli.clienteNombre,
                                    valor = cli.totalCent,
                                    maximo = max,
                                    detalle = Formatos.monedaCorta(cli.totalCent),
                                    color = colores.cobros
                                )
                            }
                        }
                    }
                }
            }
            item(content = ComposableSingletonsReportesScreenKt.tituloStock)
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        FilaDato("Ingresos del período", Formatos.cantidad(estado.ingresosStock))
                        // abs drops the sign of egresosStock, so the row shows a non-negative
                        // quantity whatever sign the stored value has.
                        FilaDato("Egresos del período", Formatos.cantidad(kotlin.math.abs(estado.egresosStock)))
                        // Stock counts are shown as plain integers through toString, with no
                        // quantity formatting.
                        FilaDato("Artículos con stock bajo", estado.stockBajo.toString())
                        FilaDato("Artículos sin stock", estado.sinStock.toString())
                    }
                }
            }
            // Closing list item placed after the stock card, at the end of the list.
            item(content = ComposableSingletonsReportesScreenKt.espacioFinal)
        }
    }
}

/**
 * Section heading drawn as a single Text in the titleMedium style, with the text shown exactly as
 * given.
 */
@Composable
internal fun Titulo(texto: String) {
    Text(texto, style = MaterialTheme.typography.titleMedium)
}
