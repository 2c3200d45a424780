/*
 * Builds an Excel workbook from the database and writes it either to a document the user picked or
 * to a file in the app's private storage. Both public export methods reject an empty selection,
 * switch to Dispatchers.IO, open an output stream and pass it to armar. armar adds one sheet per
 * selected content, always in the same order, then writes the workbook to that stream. Each
 * sheet's rows come from paginar, which pulls pages from the export DAO only as they are consumed.
 * Any exception is caught and returned as an error Resultado carrying its message.
 */
package ar.com.beltafen.go.domain

import android.content.Context
import android.net.Uri

import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.LibroExcel
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.ArticuloExportable
import ar.com.beltafen.go.data.db.CajaExportable
import ar.com.beltafen.go.data.db.ClienteExportable
import ar.com.beltafen.go.data.db.CuentaExportable
import ar.com.beltafen.go.data.db.RenglonVentaExportable
import ar.com.beltafen.go.data.db.StockExportable
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.VentaExportable
import ar.com.beltafen.go.data.db.entity.AlicuotaIva
import ar.com.beltafen.go.data.db.entity.CondicionIva
import ar.com.beltafen.go.data.db.entity.TipoMovimientoCaja
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Genera las planillas Excel a partir de la base. Se escribe hacia donde el usuario elige o hacia
 * el área privada de la app para compartir.
 *
 * Los datos se traen paginados del DAO de exportación.
 */
class ExportacionService(private val contexto: Context, private val db: BeltafenDatabase) {

    /**
     * Page size for paginar. It is the limit of every DAO call and the step added to the offset,
     * and a page shorter than this ends the loop.
     */
    private val pagina = 500

    /** Nombre sugerido para compartir, con el período que corresponde. */
    fun nombreSugerido(desde: String, hasta: String): String =
        if (desde == hasta) "beltafen-go-$desde.xlsx" else "beltafen-go-${desde}_a_$hasta.xlsx"

    /** Exporta en el destino que el usuario eligió con el selector de documentos. */
    suspend fun exportar(
        destino: Uri,
        contenidos: Set<ContenidoExportable>,
        desde: String,
        hasta: String
    ): Resultado<Int> = withContext(Dispatchers.IO) {
        // The check runs before the destination is opened, so an empty selection never truncates
        // the document the user chose.
        if (contenidos.isEmpty()) return@withContext error("Elegí al menos una cosa para exportar.")
        try {
            // Mode "wt" opens the document for writing and truncates it, so old content is cleared
            // rather than partly overwritten. A null stream is reported as an error instead of
            // throwing.
            val out = contexto.contentResolver.openOutputStream(destino, "wt")
                ?: return@withContext error("No se pudo escribir en el destino elegido.")
            // use closes the stream even when armar throws, and the exception then reaches the
            // catch below.
            out.use { armar(it, contenidos, desde, hasta) }
            // The success value is the number of selected contents, not a row count. For example,
            // {VENTAS, CAJA} gives 2.
            ok(contenidos.size)
        } catch (e: Exception) {
            // Failures from the DAO, the row mapping or LibroExcel all end here, together with
            // failures to open the stream.
            error("No se pudo exportar: ${e.message}")
        }
    }

    /**
     * Prepara un archivo en el área privada de la app para compartirlo.
     */
    suspend fun exportarParaCompartir(
        contenidos: Set<ContenidoExportable>,
        desde: String,
        hasta: String
    ): Resultado<File> = withContext(Dispatchers.IO) {
        // As in exportar, no file is created when nothing is selected.
        if (contenidos.isEmpty()) return@withContext error("Elegí al menos una cosa para exportar.")
        try {
            // The result of mkdirs is not checked. If the directory cannot be created, the
            // FileOutputStream below throws and the catch reports it.
            val dir = File(contexto.filesDir, "planillas").apply { mkdirs() }
            // The name depends only on the period, so exporting the same period again overwrites
            // the earlier file. For example, desde = hasta = D gives beltafen-go-D.xlsx, while A
            // and B give beltafen-go-A_a_B.xlsx.
            val archivo = File(dir, nombreSugerido(desde, hasta))
            FileOutputStream(archivo).use { armar(it, contenidos, desde, hasta) }
            // The File is returned so the caller can share it. It stays in the planillas directory
            // afterwards.
            ok(archivo)
        } catch (e: Exception) {
            error("No se pudo generar la planilla: ${e.message}")
        }
    }

    /**
     * Sheet order is set by the sequence of if blocks below, not by the iteration order of the
     * set. Each sheet's rows are a lazily mapped Sequence, so the DAO queries run when LibroExcel
     * consumes them. The caller owns salida and closes it, and both callers run this on
     * Dispatchers.IO.
     */
    private fun armar(
        salida: OutputStream,
        contenidos: Set<ContenidoExportable>,
        desde: String,
        hasta: String
    ) {
        // One DAO instance serves every sheet. Each query lambda captures it along with desde and
        // hasta.
        val dao = db.exportacionDao()
        val libro = LibroExcel()

        // Ganancia is computed here as total minus cost, in cents: 15000 minus 9000 gives 6000.
        // Any estado other than exactly "CONFIRMADA" is shown as "Anulada".
        if (ContenidoExportable.VENTAS in contenidos) {
            libro.hoja(
                "Ventas",
                listOf(
                    LibroExcel.Columna("Comprobante", 16),
                    LibroExcel.Columna("Fecha", 17),
                    LibroExcel.Columna("Cliente", 28),
                    LibroExcel.Columna("Artículos", 10),
                    LibroExcel.Columna("Total", 14),
                    LibroExcel.Columna("Costo", 14),
                    LibroExcel.Columna("Ganancia", 14),
                    LibroExcel.Columna("Medios de pago", 24),
                    LibroExcel.Columna("Estado", 12),
                    LibroExcel.Columna("Observaciones", 28)
                ),
                paginar { l, o -> dao.ventas(desde, hasta, l, o) }.map { v: VentaExportable ->
                    listOf(
                        LibroExcel.Celda.Texto(v.numero),
                        LibroExcel.Celda.FechaHora(Fechas.fechaHora(v.fecha)),
                        LibroExcel.Celda.Texto(v.clienteNombre),
                        LibroExcel.Celda.Entero(v.cantidadItems),
                        LibroExcel.Celda.Importe(v.totalCent),
                        LibroExcel.Celda.Importe(v.costoCent),
                        LibroExcel.Celda.Importe(v.totalCent - v.costoCent),
                        LibroExcel.Celda.Texto(v.medios),
                        LibroExcel.Celda.Texto(if (v.estado == "CONFIRMADA") "Confirmada" else "Anulada"),
                        LibroExcel.Celda.Texto(v.observaciones)
                    )
                }
            )
        }

        // Gives one row per sale line, filtered by the same desde and hasta as the Ventas sheet.
        // Cantidad uses Numero rather than Entero, unlike the item count in Ventas.
        if (ContenidoExportable.DETALLE_VENTAS in contenidos) {
            libro.hoja(
                "Detalle de ventas",
                listOf(
                    LibroExcel.Columna("Comprobante", 16),
                    LibroExcel.Columna("Fecha", 17),
                    LibroExcel.Columna("Cliente", 24),
                    LibroExcel.Columna("Código", 14),
                    LibroExcel.Columna("Descripción", 34),
                    LibroExcel.Columna("Rubro", 20),
                    LibroExcel.Columna("Marca", 18),
                    LibroExcel.Columna("Cantidad", 11),
                    LibroExcel.Columna("Precio unit.", 14),
                    LibroExcel.Columna("Importe", 14),
                    LibroExcel.Columna("Costo unit.", 14)
                ),
                paginar { l, o -> dao.renglonesDeVenta(desde, hasta, l, o) }
                    .map { r: RenglonVentaExportable ->
                        listOf(
                            LibroExcel.Celda.Texto(r.numero),
                            LibroExcel.Celda.FechaHora(Fechas.fechaHora(r.fecha)),
                            LibroExcel.Celda.Texto(r.clienteNombre),
                            LibroExcel.Celda.Texto(r.codigo),
                            LibroExcel.Celda.Texto(r.descripcion),
                            LibroExcel.Celda.Texto(r.rubroNombre),
                            LibroExcel.Celda.Texto(r.marcaNombre),
                            LibroExcel.Celda.Numero(r.cantidad),
                            LibroExcel.Celda.Importe(r.precioUnitCent),
                            LibroExcel.Celda.Importe(r.importeCent),
                            LibroExcel.Celda.Importe(r.costoUnitCent)
                        )
                    }
            )
        }

        // This query receives no desde or hasta, so the sheet lists the whole catalog whatever
        // period was chosen. The IVA label comes from AlicuotaIva.de applied to the stored
        // ivaTipo.
        if (ContenidoExportable.ARTICULOS in contenidos) {
            // In Valorizado, cost times stock is converted to Long cents, and toLong drops any
            // fractional part. For example, a cost of 1250 cents and a stock of 4 gives 5000
            // cents.
            libro.hoja(
                "Artículos",
                listOf(
                    LibroExcel.Columna("Código", 14),
                    LibroExcel.Columna("Código de barras", 18),
                    LibroExcel.Columna("Descripción", 36),
                    LibroExcel.Columna("Rubro", 20),
                    LibroExcel.Columna("Marca", 18),
                    LibroExcel.Columna("Costo", 13),
                    LibroExcel.Columna("Margen", 11),
                    LibroExcel.Columna("Precio", 13),
                    LibroExcel.Columna("Stock", 10),
                    LibroExcel.Columna("Stock mínimo", 13),
                    LibroExcel.Columna("Valorizado", 14),
                    LibroExcel.Columna("IVA", 12),
                    LibroExcel.Columna("Activo", 9),
                    LibroExcel.Columna("Modificado", 17)
                ),
                paginar { l, o -> dao.articulos(l, o) }.map { a: ArticuloExportable ->
                    listOf(
                        LibroExcel.Celda.Texto(a.codigo),
                        LibroExcel.Celda.Texto(a.codigoBarras),
                        LibroExcel.Celda.Texto(a.descripcion),
                        LibroExcel.Celda.Texto(a.rubroNombre),
                        LibroExcel.Celda.Texto(a.marcaNombre),
                        LibroExcel.Celda.Importe(a.costoCent),
                        LibroExcel.Celda.Porcentaje(a.margen),
                        LibroExcel.Celda.Importe(a.precioCent),
                        LibroExcel.Celda.Numero(a.stock),
                        LibroExcel.Celda.Numero(a.stockMinimo),
                        // Precio de costo por stock actual: lo que vale la mercadería parada.
                        LibroExcel.Celda.Importe((a.costoCent * a.stock).toLong()),
                        LibroExcel.Celda.Texto(AlicuotaIva.de(a.ivaTipo).etiqueta),
                        LibroExcel.Celda.Texto(if (a.activo) "Sí" else "No"),
                        LibroExcel.Celda.FechaHora(Fechas.fechaHora(a.actualizadoEn))
                    )
                }
            )
        }

        // The tipo arrives as a stored name and is turned into a label by etiquetaStock. Cantidad
        // and the before and after stock levels are copied as the DAO returns them.
        if (ContenidoExportable.STOCK in contenidos) {
            libro.hoja(
                "Movimientos de stock",
                listOf(
                    LibroExcel.Columna("Fecha", 17),
                    LibroExcel.Columna("Tipo", 20),
                    LibroExcel.Columna("Código", 14),
                    LibroExcel.Columna("Descripción", 34),
                    LibroExcel.Columna("Cantidad", 11),
                    LibroExcel.Columna("Stock anterior", 14),
                    LibroExcel.Columna("Stock posterior", 14),
                    LibroExcel.Columna("Comprobante", 16),
                    LibroExcel.Columna("Observación", 28)
                ),
                paginar { l, o -> dao.movimientosStock(desde, hasta, l, o) }
                    .map { m: StockExportable ->
                        listOf(
                            LibroExcel.Celda.FechaHora(Fechas.fechaHora(m.fecha)),
                            LibroExcel.Celda.Texto(etiquetaStock(m.tipo)),
                            LibroExcel.Celda.Texto(m.codigo),
                            LibroExcel.Celda.Texto(m.descripcion),
                            LibroExcel.Celda.Numero(m.cantidad),
                            LibroExcel.Celda.Numero(m.stockAnterior),
                            LibroExcel.Celda.Numero(m.stockPosterior),
                            LibroExcel.Celda.Texto(m.comprobanteNumero),
                            LibroExcel.Celda.Texto(m.observacion)
                        )
                    }
            )
        }

        // The movement type is labelled through etiquetaCaja. Importe is copied in cents with no
        // sign change by type.
        if (ContenidoExportable.CAJA in contenidos) {
            libro.hoja(
                "Caja",
                listOf(
                    LibroExcel.Columna("Caja", 16),
                    LibroExcel.Columna("Fecha", 17),
                    LibroExcel.Columna("Tipo", 14),
                    LibroExcel.Columna("Concepto", 30),
                    LibroExcel.Columna("Medio de pago", 18),
                    LibroExcel.Columna("Importe", 14),
                    LibroExcel.Columna("Comprobante", 16),
                    LibroExcel.Columna("Observaciones", 26)
                ),
                paginar { l, o -> dao.movimientosCaja(desde, hasta, l, o) }
                    .map { m: CajaExportable ->
                        listOf(
                            LibroExcel.Celda.Texto(m.cajaNumero),
                            LibroExcel.Celda.FechaHora(Fechas.fechaHora(m.fecha)),
                            LibroExcel.Celda.Texto(etiquetaCaja(m.tipo)),
                            LibroExcel.Celda.Texto(m.concepto),
                            LibroExcel.Celda.Texto(m.medioNombre),
                            LibroExcel.Celda.Importe(m.importeCent),
                            LibroExcel.Celda.Texto(m.comprobanteNumero),
                            LibroExcel.Celda.Texto(m.observaciones)
                        )
                    }
            )
        }

        // Debe, haber and saldo are copied from each row. No running balance is computed here.
        if (ContenidoExportable.CUENTAS in contenidos) {
            libro.hoja(
                "Cuentas corrientes",
                listOf(
                    LibroExcel.Columna("Cliente", 28),
                    LibroExcel.Columna("Fecha", 17),
                    LibroExcel.Columna("Comprobante", 16),
                    LibroExcel.Columna("Concepto", 30),
                    LibroExcel.Columna("Debe", 13),
                    LibroExcel.Columna("Haber", 13),
                    LibroExcel.Columna("Saldo", 14)
                ),
                paginar { l, o -> dao.movimientosCuenta(desde, hasta, l, o) }
                    .map { m: CuentaExportable ->
                        listOf(
                            LibroExcel.Celda.Texto(m.clienteNombre),
                            LibroExcel.Celda.FechaHora(Fechas.fechaHora(m.fecha)),
                            LibroExcel.Celda.Texto(m.comprobanteNumero),
                            LibroExcel.Celda.Texto(m.concepto),
                            LibroExcel.Celda.Importe(m.debeCent),
                            LibroExcel.Celda.Importe(m.haberCent),
                            LibroExcel.Celda.Importe(m.saldoCent)
                        )
                    }
            )
        }

        // Like Artículos, this query ignores the period and exports every client the DAO returns.
        // Saldo is the stored value for each client.
        if (ContenidoExportable.CLIENTES in contenidos) {
            libro.hoja(
                "Clientes",
                listOf(
                    LibroExcel.Columna("Código", 12),
                    LibroExcel.Columna("Nombre", 30),
                    LibroExcel.Columna("Documento", 16),
                    LibroExcel.Columna("Teléfono", 16),
                    LibroExcel.Columna("Dirección", 30),
                    LibroExcel.Columna("Condición de IVA", 20),
                    LibroExcel.Columna("Saldo", 14),
                    LibroExcel.Columna("Activo", 9)
                ),
                paginar { l, o -> dao.clientes(l, o) }.map { c: ClienteExportable ->
                    listOf(
                        LibroExcel.Celda.Texto(c.codigo),
                        LibroExcel.Celda.Texto(c.nombre),
                        LibroExcel.Celda.Texto(c.documento),
                        LibroExcel.Celda.Texto(c.telefono),
                        LibroExcel.Celda.Texto(c.direccion),
                        LibroExcel.Celda.Texto(CondicionIva.de(c.condicionIva).etiqueta),
                        LibroExcel.Celda.Importe(c.saldoCent),
                        LibroExcel.Celda.Texto(if (c.activo) "Sí" else "No")
                    )
                }
            )
        }

        // Writing happens only after every selected sheet has been registered. The stream is left
        // open for the caller to close.
        libro.escribir(salida)
    }

    /**
     * Avanza por página hasta agotar la consulta, sin traer toda la tabla de una vez. La siguiente
     * página se pide recién cuando el llamador consumió la anterior.
     */
    private fun <T> paginar(consulta: (limite: Int, offset: Int) -> List<T>): Sequence<T> = sequence {
        // Offset paging. Each call asks for pagina rows starting at offset. A Sequence built with
        // sequence reruns these queries from offset 0 every time it is iterated again.
        var offset = 0
        while (true) {
            val lote = consulta(pagina, offset)
            // An empty page ends the loop. This covers an empty result and a total that is an
            // exact multiple of pagina: with 1000 rows the calls use offsets 0, 500 and 1000, and
            // the last returns nothing.
            if (lote.isEmpty()) break
            // The page's rows are handed to the consumer before the next query runs, so only one
            // page is held here at a time.
            yieldAll(lote)
            // A short page must be the last one, which saves one query. With 1200 rows the calls
            // use offsets 0, 500 and 1000, and the last returns 200, which stops the loop.
            if (lote.size < pagina) break
            offset += pagina
        }
    }

    /**
     * Matches the stored string against the enum names. An unknown value is exported as the raw
     * string instead of failing the export.
     */
    private fun etiquetaStock(tipo: String): String =
        TipoMovimientoStock.entries.firstOrNull { it.name == tipo }?.etiqueta ?: tipo

    /**
     * Same fallback as etiquetaStock, applied to cash movement types.
     */
    private fun etiquetaCaja(tipo: String): String =
        TipoMovimientoCaja.entries.firstOrNull { it.name == tipo }?.etiqueta ?: tipo
}
