package ar.com.beltafen.go.domain

import android.content.Context
import android.net.Uri
import ar.com.beltafen.go.core.Csv
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.LibroExcel
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.Textos
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.OpcionFiltro
import ar.com.beltafen.go.data.db.ResumenStock
import ar.com.beltafen.go.data.db.BeltafenDatabase
import java.io.File
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.io.buffered
import kotlin.io.use
import kotlin.sequences.Sequence
import kotlin.sequences.sequence
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Servicio de existencias: listado, resumen, selectores de rubro y marca,
 * ficha de un artículo y exportación del stock filtrado a Excel o CSV.
 */
class ExistenciasService(
    private val contexto: Context,
    private val db: BeltafenDatabase,
) {
    /** Filas por página de la exportación. */
    private val pagina = 500

    /**
     * La página pedida del listado, con la misma consulta que usa la pantalla.
     */
    suspend fun listar(
        filtro: FiltroExistencias,
        limite: Int,
        desde: Int,
    ): List<ArticuloConRubro> = db.articuloDao().existencias(
        texto = filtro.texto.trim(),
        clave = Textos.normalizar(filtro.texto),
        rubroId = filtro.rubroId,
        marcaId = filtro.marcaId,
        estado = filtro.estado.codigo,
        orden = filtro.orden.codigo,
        limite = limite,
        desde = desde,
    )

    /**
     * El resumen del filtro completo, en una sola consulta.
     *
     * El estado del filtro sólo se aplica si [conEstado]; si no, se resume
     * todo el stock bajo los demás filtros.
     */
    suspend fun resumir(
        filtro: FiltroExistencias,
        conEstado: Boolean = false,
    ): ResumenStock {
        // By default the summary ignores the state filter. Only the export header asks for it with
        // `conEstado`.
        val estado = if (conEstado) filtro.estado else EstadoExistencia.TODOS
        return db.articuloDao().resumenExistencias(
            clave = Textos.normalizar(filtro.texto),
            rubroId = filtro.rubroId,
            marcaId = filtro.marcaId,
            estado = estado.codigo,
        )
    }

    /**
     * Los rubros del selector con su contador, recortados por la marca elegida,
     * más el bloque «Sin rubro» (id 0) cuando hay artículos sin rubro.
     */
    suspend fun rubros(marcaId: Long?): List<OpcionFiltro> {
        val dao = db.articuloDao()
        // Id 0 stands for "Sin rubro". It is appended last and only when at least one article
        // lacks a rubro under the chosen marca.
        val sinRubro = dao.articulosSinRubro(marcaId)
        return dao.rubrosConArticulos(marcaId) +
            listOfNotNull(sinRubro.takeIf { it > 0 }?.let { OpcionFiltro(0, "Sin rubro", it) })
    }

    /**
     * Las marcas del selector, ídem [rubros] recortado por el rubro elegido y con
     * el bloque «Sin marca» (id 0).
     */
    suspend fun marcas(rubroId: Long?): List<OpcionFiltro> {
        val dao = db.articuloDao()
        // Id 0 stands for "Sin marca". It is appended only when its count is positive.
        val sinMarca = dao.articulosSinMarca(rubroId)
        return dao.marcasConArticulos(rubroId) +
            listOfNotNull(sinMarca.takeIf { it > 0 }?.let { OpcionFiltro(0, "Sin marca", it) })
    }

    /**
     * El artículo con los nombres de su rubro y su marca; `null` si el artículo
     * ya no existe.
     */
    suspend fun ficha(articuloId: Long): ArticuloConRubro? {
        val articulo = db.articuloDao().porId(articuloId) ?: return null
        // The name stays null both when the article has no rubro and when its rubro no longer
        // exists.
        val rubro = articulo.rubroId?.let { db.rubroDao().porId(it)?.nombre }
        val marca = articulo.marcaId?.let { db.marcaDao().porId(it)?.nombre }
        return ArticuloConRubro(articulo, rubro, marca)
    }

    /** Nombre de archivo con fecha y hora para la planilla de este stock. */
    fun nombreSugerido(formato: FormatoPlanilla): String =
        "stock-${Fechas.selloArchivo()}.${formato.extension}"

    /**
     * Vuelca el filtro completo en el archivo elegido por el operador.
     *
     * Devuelve la cantidad de artículos escrita.
     */
    suspend fun exportar(
        destino: Uri,
        filtro: FiltroExistencias,
        formato: FormatoPlanilla,
    ): Resultado<Int> {
        // The header needs database lookups and the filtered summary, and it is resolved before
        // the file is opened.
        val encabezado = encabezado(filtro)
        return withContext(Dispatchers.IO) {
            try {
                // "wt" truncates the destination, so a shorter export cannot leave the tail of a
                // previous file behind.
                val salida = contexto.contentResolver.openOutputStream(destino, "wt")
                    ?: return@withContext error("No se pudo escribir en el destino elegido.")
                // `use` closes the stream even when writing throws. The exception then becomes an
                // error result below.
                salida.use { ok(escribir(it, filtro, formato, encabezado)) }
            } catch (e: Exception) {
                error("No se pudo exportar el stock: ${e.message}")
            }
        }
    }

    /** Genera la planilla en `filesDir/planillas` para compartirla. */
    suspend fun exportarParaCompartir(
        filtro: FiltroExistencias,
        formato: FormatoPlanilla,
    ): Resultado<File> {
        val encabezado = encabezado(filtro)
        return withContext(Dispatchers.IO) {
            try {
                // The `mkdirs` result is ignored. If the folder cannot be created, opening the
                // file throws, and that ends in the error result.
                val dir = File(contexto.filesDir, "planillas").apply { mkdirs() }
                val archivo = File(dir, nombreSugerido(formato))
                archivo.outputStream().use { escribir(it, filtro, formato, encabezado) }
                ok(archivo)
            } catch (e: Exception) {
                error("No se pudo generar la planilla de stock: ${e.message}")
            }
        }
    }

    /**
     * El subtítulo que la pantalla ofrece al compartir: el mismo filtro con los
     * nombres a mano (el id del rubro no le dice nada al operador).
     */
    suspend fun describir(filtro: FiltroExistencias): String = listOfNotNull(
        filtro.rubroId?.let { "Rubro ${nombreRubro(it)}" },
        filtro.marcaId?.let { "Marca ${nombreMarca(it)}" },
        filtro.estado.takeIf { it != EstadoExistencia.TODOS }?.etiqueta,
        filtro.texto.trim().takeIf { it.isNotEmpty() }?.let { "Búsqueda «$it»" },
    ).joinToString(" · ").ifEmpty { "Todo el stock" }

    /**
     * Names and summary are resolved once before writing, so both formats describe the same
     * filter.
     */
    private class Encabezado(val rubro: String, val marca: String, val resumen: ResumenStock)

    /** Qué dice la planilla del filtro que eligió el operador. */
    private suspend fun encabezado(filtro: FiltroExistencias) = Encabezado(
        rubro = filtro.rubroId?.let { nombreRubro(it) } ?: "Todos",
        marca = filtro.marcaId?.let { nombreMarca(it) } ?: "Todas",
        // El resumen respeta también el estado elegido en el filtro.
        resumen = resumir(filtro, conEstado = true),
    )

    /**
     * Id 0 is the "Sin rubro" block offered by `rubros`, not a stored row. An id with no row left
     * prints "(borrado)".
     */
    private suspend fun nombreRubro(id: Long): String = when (id) {
        0L -> "Sin rubro"
        else -> db.rubroDao().porId(id)?.nombre ?: "(borrado)"
    }

    /**
     * Same rule as `nombreRubro`: id 0 is "Sin marca", and a missing row prints "(borrada)".
     */
    private suspend fun nombreMarca(id: Long): String = when (id) {
        0L -> "Sin marca"
        else -> db.marcaDao().porId(id)?.nombre ?: "(borrada)"
    }

    /** Una sola recorrida bombea las filas al formato elegido. */
    private fun escribir(
        salida: OutputStream,
        filtro: FiltroExistencias,
        formato: FormatoPlanilla,
        encabezado: Encabezado,
    ): Int {
        // Counts only rows that pass through the sequence, which is the number written.
        var cantidad = 0
        // El conteo viaja por la secuencia para no materializar las filas
        // antes de escribirlas.
        val articulos = paginar(filtro).onEach { cantidad++ }
        when (formato) {
            FormatoPlanilla.EXCEL -> escribirExcel(salida, filtro, articulos, encabezado)
            FormatoPlanilla.CSV -> escribirCsv(salida, articulos)
        }
        return cantidad
    }

    /**
     * Una hoja con el listado y otra con el resumen del filtro.
     */
    private fun escribirExcel(
        salida: OutputStream,
        filtro: FiltroExistencias,
        articulos: Sequence<ArticuloConRubro>,
        encabezado: Encabezado,
    ) {
        val libro = LibroExcel()
        // `COLUMNAS` also supplies the CSV header, so its order must match the cells built here
        // and the row in `escribirCsv`: 13 columns in both.
        val columnas = COLUMNAS.map { (nombre, ancho) ->
            LibroExcel.Columna(nombre, ancho)
        }
        libro.hoja(
            nombre = "Stock",
            columnas = columnas,
            filas = articulos.map { fila ->
                val articulo = fila.articulo
                listOf(
                    LibroExcel.Celda.Texto(articulo.codigo),
                    LibroExcel.Celda.Texto(articulo.codigoBarras),
                    LibroExcel.Celda.Texto(articulo.descripcion),
                    LibroExcel.Celda.Texto(fila.rubroNombre),
                    LibroExcel.Celda.Texto(fila.marcaNombre),
                    LibroExcel.Celda.Texto(articulo.unidad),
                    // El saldo real, aun negativo; los valores sólo suman el
                    // stock positivo.
                    LibroExcel.Celda.Numero(articulo.stock),
                    LibroExcel.Celda.Numero(articulo.stockMinimo),
                    LibroExcel.Celda.Texto(
                        SituacionStock.de(articulo.stock, articulo.stockMinimo).etiqueta,
                    ),
                    LibroExcel.Celda.Importe(articulo.costoCent),
                    LibroExcel.Celda.Importe(valorDe(articulo.costoCent, articulo.stock)),
                    LibroExcel.Celda.Importe(articulo.precioCent),
                    LibroExcel.Celda.Importe(valorDe(articulo.precioCent, articulo.stock)),
                )
            },
        )

        // The summary comes from a separate query with the filter's state applied. It is not
        // derived from the rows written on the first sheet.
        val r = encabezado.resumen
        val columnasResumen = listOf(
            LibroExcel.Columna("Dato", 30),
            LibroExcel.Columna("Valor", 24),
        )
        libro.hoja(
            nombre = "Resumen",
            columnas = columnasResumen,
            filas = listOf(
                listOf(
                    LibroExcel.Celda.Texto("Generado"),
                    LibroExcel.Celda.FechaHora(Fechas.fechaHora(Fechas.ahora())),
                ),
                listOf(LibroExcel.Celda.Texto("Rubro"), LibroExcel.Celda.Texto(encabezado.rubro)),
                listOf(LibroExcel.Celda.Texto("Marca"), LibroExcel.Celda.Texto(encabezado.marca)),
                listOf(
                    LibroExcel.Celda.Texto("Situación"),
                    LibroExcel.Celda.Texto(filtro.estado.etiqueta),
                ),
                listOf(
                    LibroExcel.Celda.Texto("Búsqueda"),
                    LibroExcel.Celda.Texto(filtro.texto.trim().ifEmpty { "(ninguna)" }),
                ),
                listOf(LibroExcel.Celda.Texto("Artículos"), LibroExcel.Celda.Entero(r.articulos)),
                listOf(LibroExcel.Celda.Texto("Con stock"), LibroExcel.Celda.Entero(r.conStock)),
                listOf(
                    LibroExcel.Celda.Texto("Bajo el mínimo"),
                    LibroExcel.Celda.Entero(r.stockBajo),
                ),
                listOf(LibroExcel.Celda.Texto("Sin stock"), LibroExcel.Celda.Entero(r.sinStock)),
                listOf(
                    LibroExcel.Celda.Texto("Con stock negativo"),
                    LibroExcel.Celda.Entero(r.negativos),
                ),
                listOf(
                    LibroExcel.Celda.Texto("Valor a costo"),
                    LibroExcel.Celda.Importe(r.valorCostoCent),
                ),
                listOf(
                    LibroExcel.Celda.Texto("Valor a precio de venta"),
                    LibroExcel.Celda.Importe(r.valorVentaCent),
                ),
                listOf(
                    LibroExcel.Celda.Texto("Aclaración"),
                    LibroExcel.Celda.Texto(
                        "Sólo artículos activos. El stock negativo no suma al valor.",
                    ),
                ),
            ),
        )
        libro.escribir(salida)
    }

    /**
     * CSV compatible con Excel: UTF-8 con BOM y `\r\n` al final de cada fila.
     */
    private fun escribirCsv(salida: OutputStream, articulos: Sequence<ArticuloConRubro>) {
        val archivo = OutputStreamWriter(salida, Charsets.UTF_8).buffered()
        // BOM: sin él Excel no reconoce el archivo como UTF-8.
        archivo.write("\uFEFF")
        archivo.write(Csv.fila(COLUMNAS.map { (nombre, _) -> nombre }))
        // Every row, including the header, ends in `\r\n`.
        archivo.write("\r\n")

        for (articulo in articulos) {
            val a = articulo.articulo
            val importes = listOf(
                importeCsv(a.costoCent),
                importeCsv(valorDe(a.costoCent, a.stock)),
                importeCsv(a.precioCent),
                importeCsv(valorDe(a.precioCent, a.stock)),
            )
            // Same column order as `COLUMNAS` and the Excel sheet. The four amounts go last.
            val fila = listOf(
                a.codigo,
                a.codigoBarras,
                a.descripcion,
                articulo.rubroNombre,
                articulo.marcaNombre,
                a.unidad,
                cantidadCsv(a.stock),
                cantidadCsv(a.stockMinimo),
                SituacionStock.de(a.stock, a.stockMinimo).etiqueta,
            ) + importes
            archivo.write(Csv.fila(fila))
            archivo.write("\r\n")
        }
        // The writer is flushed but not closed: closing it would close `salida`, and the caller's
        // `use` owns that stream. Without the flush, buffered rows would be lost.
        archivo.flush()
    }

    /**
     * El listado completo del filtro, leído de a [pagina] filas sin
     * materializarlo.
     */
    private fun paginar(filtro: FiltroExistencias): Sequence<ArticuloConRubro> {
        val dao = db.exportacionDao()
        // These are the same arguments `listar` derives: the trimmed text for `busqueda` and the
        // token normalized from the untrimmed text. This keeps the export in step with what the
        // screen shows.
        val busqueda = filtro.texto.trim()
        val token = Textos.normalizar(filtro.texto)
        // The sequence builder cannot call suspending functions, so this DAO call blocks. It runs
        // on whatever thread consumes the sequence, which is the IO dispatcher set up in
        // `exportar` and `exportarParaCompartir`.
        return sequence {
            var desde = 0
            while (true) {
                val lote = dao.existencias(
                    busqueda,
                    token,
                    filtro.rubroId,
                    filtro.marcaId,
                    filtro.estado.codigo,
                    filtro.orden.codigo,
                    pagina,
                    desde,
                )
                if (lote.isEmpty()) break
                yieldAll(lote)
                // Una página incompleta es la última.
                if (lote.size < pagina) break
                desde += pagina
            }
        }
    }

    companion object {
        /** Título y ancho de cada columna de la planilla. */
        private val COLUMNAS = listOf(
            "Código" to 14,
            "Código de barras" to 18,
            "Descripción" to 36,
            "Rubro" to 20,
            "Marca" to 18,
            "Unidad" to 8,
            "Stock" to 10,
            "Stock mínimo" to 13,
            "Situación" to 13,
            "Costo unitario" to 14,
            "Valor a costo" to 15,
            "Precio unitario" to 14,
            "Valor a precio" to 15,
        )

        /**
         * El valor de una existencia en centavos: unitario por cantidad,
         * redondeado; el stock no positivo vale cero.
         */
        fun valorDe(unitarioCent: Long, stock: Double): Long =
            if (stock > 0) Math.round(unitarioCent * stock) else 0

        /** Stock con hasta tres decimales y coma decimal, sin el ruido del double. */
        internal fun cantidadCsv(valor: Double): String {
            // Rounds to three decimals half up, so 1.2345 becomes "1,235" and 2.0 becomes "2".
            // Anything that rounds to zero, including -0.0 and -0.0004, prints as plain "0".
            val nro = BigDecimal.valueOf(valor).setScale(3, RoundingMode.HALF_UP)
            return if (nro.signum() == 0) "0" else nro.stripTrailingZeros().toPlainString().replace('.', ',')
        }

        /** Centavos a pesos con coma decimal. */
        internal fun importeCsv(centavos: Long): String =
            BigDecimal.valueOf(centavos, 2).toPlainString().replace('.', ',')
    }
}
