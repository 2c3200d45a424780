/*
 * Draws the report's data widgets with Compose: a column chart per period with a running-total
 * line, a ring of shares with a side legend, a ranking row with a proportional bar, and a
 * percent-change label. Each widget takes raw Long or Double values, plus a caller's formatter for
 * amounts, and picks its colours from coloresDatos and the Material color scheme. GraficoBarras
 * keeps no selection of its own: it reports taps through onSeleccionar and redraws with whatever
 * index the caller passes back in seleccionada. The private Marca swatch serves as the legend key
 * in both charts.
 */
package ar.com.beltafen.go.ui.comun

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ar.com.beltafen.go.ui.theme.coloresDatos
import kotlin.math.abs

/**
 * Componentes de datos dibujados con `Canvas` y modificadores.
 *
 *  - [GraficoBarras]: columnas por período y línea de valor acumulado.
 *  - [GraficoAnillo]: composición con porcentajes y leyenda lateral.
 *  - [BarraRanking]: fila con barra de progreso relativa a un máximo.
 */

/** Barras de valor por período (columnas). */
@Composable
fun GraficoBarras(
    columnas: List<ColumnaGrafico>,
    formatear: (Long) -> String,
    modifier: Modifier = Modifier,
    conAcumulado: Boolean = true,
    alto: Dp = 180.dp,
    /** Columna resaltada (índice). El gesto de tocar selecciona otra; null lo quita. */
    seleccionada: Int? = null,
    onSeleccionar: (Int?) -> Unit = {},
) {
    // The early return means maxOf, first() and last() below never see an empty list, and maxOf
    // would throw on one.
    if (columnas.isEmpty()) {
        EstadoVacio("Sin datos en el período")
        return
    }
    val colores = coloresDatos
    val e = MaterialTheme.colorScheme
    // Floored at 1 so the height ratio never divides by zero; if every column is 0, maximo is 1
    // and every bar gets height 0.
    val maximo = (columnas.maxOf { it.valor }).coerceAtLeast(1L)
    // Acumulado progresivo, con escala propia.
    val acumulados = remember(columnas) { columnas.runningFold(0L) { acc, c -> acc + c.valor }.drop(1) }
    // acumulados holds running totals: runningFold seeds 0 and drop(1) removes that seed, so
    // values [5, 3, 2] give [5, 8, 10]. The line's scale is the last total, floored at 1 like
    // maximo.
    val maximoAcumulado = acumulados.lastOrNull()?.coerceAtLeast(1L) ?: 1L
    val desdeCapturado = columnas.first().etiqueta
    val hastaCapturado = columnas.last().etiqueta
    // The last running total is the sum of all columns, 10 in the example above.
    val total = acumulados.lastOrNull() ?: 0L
    // An out-of-range index becomes null, so the header falls back to maximum and total instead of
    // indexing past the list.
    val seleccionadaValida = seleccionada?.takeIf { it in columnas.indices }

    Column(modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The left header shows the selected column's label, or the maximum when none is
            // selected. The right one (next Text) shows that column's value, or the total.
            Text(
                seleccionadaValida?.let { columnas[it].etiqueta } ?: "Máximo ${formatear(maximo)}",
                color = e.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                if (seleccionadaValida != null) formatear(columnas[seleccionadaValida].valor)
                else "Total ${formatear(total)}",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(6.dp))

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(alto)
                .pointerInput(columnas.size, seleccionada) {
                    // Tocar cualquier franja solicita su columna; tocar la ya seleccionada la suelta (null).
                    detectTapGestures { toque ->
                        val indice = (toque.x / (size.width.toFloat() / columnas.size)).toInt()
                            .coerceIn(0, columnas.size - 1)
                        // The tap's x is divided by the strip width. With width 400 and 4 columns
                        // the strip is 100, so a tap at x=250 picks index 2. coerceIn turns a tap
                        // on the right edge (400 → 4) into 3.
                        onSeleccionar(if (indice == seleccionada) null else indice)
                    }
                },
        ) {
            // Cada columna ocupa el 62 % de su franja, con un tope de 46dp.
            val slot = size.width / columnas.size
            // With a 100 px strip, 62 % is 62 px; at density 1 the 46dp cap is 46 px, so the bar
            // is 46 px wide.
            val anchoBarra = minOf(slot * 0.62f, 46.dp.toPx())
            val altoCanvas = size.height

            // Tres guías horizontales, a cuartos de la altura.
            val grisGuia = e.outlineVariant
            for (i in 1..3) {
                val y = altoCanvas * i / 4f
                drawLine(grisGuia, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
            }

            // Columnas del período (una por franja). Color de ventas; la seleccionada usa el de acumulado.
            columnas.forEachIndexed { i, c ->
                val altura = maxOf(
                    altoCanvas * (c.valor.toFloat() / maximo),
                    if (c.valor > 0) 3f else 0f,
                )
                // Height is proportional to maximo with a 3 px floor, so tiny positive values stay
                // visible and zero draws nothing. left centres the bar in its strip: i=2, slot
                // 100, bar 46 gives 200 + 27 = 227.
                val left = i * slot + (slot - anchoBarra) / 2f
                // The colour test uses the raw seleccionada, so an out-of-range index matches no
                // column and nothing is highlighted.
                drawRoundRect(
                    color = if (i == seleccionada) colores.acumulado else colores.ventas,
                    topLeft = Offset(left, altoCanvas - altura),
                    size = Size(anchoBarra, altura),
                    cornerRadius = CornerRadius(3.dp.toPx(), 3.dp.toPx()),
                )
            }

            // Línea del acumulado, con escala propia. Se omite si hay un solo período.
            if (conAcumulado && columnas.size > 1) {
                val path = Path()
                // Each point sits at the centre of its strip, above its bar. With acumulados [5,
                // 8, 10] and a height of 200, the last point's y is 200 − 200·1·0.92 = 16.
                acumulados.forEachIndexed { i, va ->
                    val x = i * slot + slot / 2f
                    // Usa el 92 % de la altura para no tocar el borde superior.
                    val y = altoCanvas - (altoCanvas * (va.toFloat() / maximoAcumulado) * 0.92f)
                    // Only the first point starts the path; every later one extends it as a
                    // polyline.
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                drawPath(
                    path = path,
                    color = colores.acumulado,
                    style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round),
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                desdeCapturado,
                color = e.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // With one column the first and last labels are the same, so only one is shown.
            if (columnas.size > 1) {
                Text(
                    hastaCapturado,
                    color = e.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // The legend uses the same condition as the line, so it appears only when the line is
        // drawn.
        if (conAcumulado && columnas.size > 1) {
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Marca(colores.ventas)
                Text(
                    " Por período   ",
                    color = e.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Marca(colores.acumulado)
                Text(
                    " Acumulado",
                    color = e.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

@Composable
private fun Marca(color: androidx.compose.ui.graphics.Color) {
    // A 10dp square with 2dp rounded corners, used as the colour key in both legends.
    Box(
        Modifier
            .size(10.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(color),
    )
}

/** Anillo de composición con leyenda lateral (porcentaje + monto). Sin etiquetas sobre los arcos. */
@Composable
fun GraficoAnillo(
    porciones: List<PorcionAnillo>,
    formatear: (Long) -> String,
    modifier: Modifier = Modifier,
    etiquetaCentro: String = "Total",
) {
    // Non-positive slices are dropped so every sweep angle is positive. Sorting biggest first
    // gives colour index 0 to the largest slice and keeps the legend in ring order.
    val ordenados = porciones.filter { it.valor > 0 }.sortedByDescending { it.valor }
    val total = ordenados.sumOf { it.valor }
    // Checks total as well as emptiness before it is used as a divisor for angles and percentages.
    if (ordenados.isEmpty() || total <= 0) {
        EstadoVacio("Sin movimientos en el período")
        return
    }
    val colores = coloresDatos
    val e = MaterialTheme.colorScheme
    Column(modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(132.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.size(132.dp)) {
                    val grosor = 22.dp.toPx()
                    // The stroke is centred on the arc, so half its thickness sits outside the
                    // radius. 132dp − 22dp gives a 55dp radius, and the outer edge at 55 + 11 =
                    // 66dp exactly reaches the canvas edge.
                    val radio = (size.minDimension - grosor) / 2f
                    val centro = Offset(size.width / 2f, size.height / 2f)
                    // −90° starts the ring at the top; Compose angles grow clockwise.
                    var inicio = -90f
                    // Each sweep is the slice's share of 360°. Values 3 and 1 (total 4) sweep 270°
                    // and 90°, drawn as 268.8° and 88.8° after the gap.
                    ordenados.forEachIndexed { i, p ->
                        val barrido = p.valor * 360f / total
                        // Hueco entre sectores (1.2°) para que no se fundan.
                        drawArc(
                            color = colores.deSerie(i),
                            startAngle = inicio,
                            sweepAngle = (barrido - 1.2f).coerceAtLeast(0f),
                            useCenter = false,
                            topLeft = Offset(centro.x - radio, centro.y - radio),
                            size = Size(radio * 2, radio * 2),
                            style = Stroke(width = grosor, cap = StrokeCap.Butt),
                        )
                        // The start advances by the full sweep, not the shortened one, so every
                        // gap keeps its width and the ring closes back at 270°.
                        inicio += barrido
                    }
                }
                // Stacked over the canvas in the centred Box, this text sits inside the ring's
                // hole.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(etiquetaCentro, color = e.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    Text(
                        formatear(total),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // The weight gives the legend all the remaining width, so long labels are cut with an
            // ellipsis instead of pushing the ring.
            Column(Modifier.weight(1f)) {
                ordenados.forEachIndexed { i, p ->
                    val pct = p.valor * 100.0 / total
                    Row(
                        Modifier.padding(vertical = 3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Marca(colores.deSerie(i))
                        Spacer(Modifier.width(6.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                p.etiqueta,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // The percentage is rounded to whole numbers: 1 of 3 gives 33.33,
                            // shown as "33 %". Rounded shares need not add up to 100, and format
                            // follows the device locale.
                            Text(
                                "${formatear(p.valor)}  ·  ${"%.0f".format(pct)} %",
                                color = e.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Fila de ranking con barra de progreso relativa a [maximo]. */
@Composable
fun BarraRanking(
    etiqueta: String,
    valor: Long,
    maximo: Long,
    detalle: String,
    modifier: Modifier = Modifier,
    color: androidx.compose.ui.graphics.Color? = null,
    onClick: (() -> Unit)? = null,
) {
    val colores = coloresDatos
    val e = MaterialTheme.colorScheme
    // A zero or negative maximum gives an empty bar. The clamp keeps the bar within the track: 30
    // of 120 gives 0.25, and 150 of 100 gives a full bar.
    val fraccion = if (maximo <= 0L) 0f else (valor.toFloat() / maximo).coerceIn(0f, 1f)
    Column(
        modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                etiqueta,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.width(10.dp))
            Text(detalle, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(5.dp))
        // The outer Box is the full-width track. The inner one fills fraccion of that width with
        // the same shape, drawing the progress on top.
        Box(
            Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(e.surfaceContainerHighest),
        ) {
            Box(
                Modifier
                    .fillMaxWidth(fraccion)
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(color ?: colores.ventas),
            )
        }
    }
}

/**
 * Variación % del período contra su inmediato anterior: ▲ con el color de cobros si sube, ▼ con
 * el de egresos si baja. Por debajo del umbral (0,05) o sin base de comparación (NaN), texto neutro.
 */
@Composable
fun Variacion(porcentaje: Double, modifier: Modifier = Modifier) {
    val colores = coloresDatos
    // NaN must be tested first: abs(NaN) < 0.05 is false, so NaN would otherwise fall through and
    // be shown as a ▼ change. The 0.05 threshold matches one-decimal rounding, since anything
    // smaller would print as 0.0.
    if (porcentaje.isNaN() || abs(porcentaje) < 0.05) {
        Text(
            "Igual que el período anterior",
            modifier = modifier,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        return
    }
    // porcentaje is already in percent units: 12.345 prints as "▲ 12.3 %", and −3.21 as "▼ 3.2 %"
    // in the expenses colour.
    val sube = porcentaje > 0
    val signo = if (sube) "▲ " else "▼ "
    val texto = signo + "${"%.1f".format(abs(porcentaje))} % contra el período anterior"
    Text(
        texto,
        modifier = modifier,
        color = if (sube) colores.cobros else colores.egresos,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
    )
}
