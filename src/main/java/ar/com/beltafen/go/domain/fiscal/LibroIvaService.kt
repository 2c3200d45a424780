/*
 * Builds the VAT sales ledger for a date range from the fiscal DAO and exports it either as an IVA
 * Digital ZIP or as a three-sheet Excel workbook. armar must run first: it picks the environment,
 * loads the vouchers and all their rate rows in two queries, and joins them with the shop's
 * identity into a LibroIvaVentas. Every export method takes that object. Each format has two
 * targets: a file under filesDir/planillas for sharing, or a user-chosen Uri opened through the
 * ContentResolver. Every export runs on Dispatchers.IO, refuses an empty ledger and turns
 * exceptions into an error Resultado instead of throwing.
 */
package ar.com.beltafen.go.domain.fiscal

import android.content.Context
import android.net.Uri
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.LibroExcel
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.repo.ConfigRepository
import java.io.BufferedOutputStream
import java.io.File
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Arma el Libro IVA Ventas de un período y lo exporta como archivo de IVA Digital (ZIP) o
 * como planilla Excel.
 */
class LibroIvaService(
    private val contexto: Context,
    private val db: BeltafenDatabase,
    private val config: ConfigRepository,
    private val configFiscal: ConfigFiscalRepository,
) {

    /**
     * @param desde/hasta fechas del período.
     * @param ambiente si es null, se usa el ambiente de la configuración fiscal.
     */
    suspend fun armar(
        desde: String,
        hasta: String,
        ambiente: AmbienteArca? = null,
    ): LibroIvaVentas = withContext(Dispatchers.IO) {
        // An explicit environment always wins, so a caller can build a test-environment ledger
        // even when the fiscal configuration says otherwise.
        val amb = ambiente ?: configFiscal.leer().ambiente
        val dao = db.fiscalDao()
        // The environment is matched by its enum name, so stored environment values must use those
        // same names.
        val comprobantes = dao.libroIva(amb.name, desde, hasta)
        // Las alícuotas se traen por rango (una sola consulta) y se agrupan por comprobanteId.
        val alicuotasPorComprobante =
            dao.alicuotasDelPeriodo(amb.name, desde, hasta).groupBy { it.comprobanteId }
        val comercio = config.comercio()
        // A voucher with no rate rows gets an empty list rather than null, and a blank or
        // whitespace-only razonSocial falls back to the shop name.
        LibroIvaVentas(
            desde = desde,
            hasta = hasta,
            ambiente = amb,
            cuit = comercio.cuit,
            razonSocial = comercio.razonSocial.ifBlank { comercio.nombre },
            renglones = comprobantes.map { c ->
                RenglonLibroIva(c, alicuotasPorComprobante[c.id].orEmpty())
            },
        )
    }

    // ── Archivo IVA Digital ──────────────────────────────────────────────────────────────────

    /** Genera el ZIP de IVA Digital bajo `filesDir/planillas/`. */
    suspend fun archivoIvaDigital(libro: LibroIvaVentas): Resultado<File> = withContext(Dispatchers.IO) {
        // The check runs before the file system is touched, so an empty period creates neither the
        // directory nor the file.
        if (libro.vacio) return@withContext error(vacio(libro))
        try {
            // The result of mkdirs is ignored; if the directory cannot be created, opening the
            // stream throws and the catch returns the error.
            val dir = File(contexto.filesDir, "planillas").apply { mkdirs() }
            // The name depends only on the environment and the period, so exporting the same
            // period again overwrites the earlier file.
            val archivo = File(dir, nombreIvaDigital(libro))
            archivo.outputStream().use { escribirZip(it, libro) }
            ok(archivo)
        } catch (e: Exception) {
            error(noSePudo(e))
        }
    }

    /** Escribe el ZIP de IVA Digital en el destino elegido por el usuario. */
    suspend fun guardarIvaDigital(libro: LibroIvaVentas, destino: Uri): Resultado<Int> =
        withContext(Dispatchers.IO) {
            if (libro.vacio) return@withContext error(vacio(libro))
            try {
                // The elvis branch fires only when the resolver returns a null stream, because use
                // returns Unit. Mode "wt" truncates the target, so a shorter ledger leaves no
                // trailing bytes from an earlier one.
                contexto.contentResolver.openOutputStream(destino, "wt")?.use { escribirZip(it, libro) }
                    ?: return@withContext error("No se pudo escribir en el destino elegido.")
                // On success the result is the voucher count, since the caller already owns the
                // destination.
                ok(libro.cantidad)
            } catch (e: Exception) {
                error(noSePudo(e))
            }
        }

    /** Empaqueta los archivos de IVA Digital en un ZIP. */
    private fun escribirZip(salida: OutputStream, libro: LibroIvaVentas) {
        // An existing buffer is reused rather than wrapped a second time; closing the zip then
        // closes the caller's stream as well.
        val buffered = salida as? BufferedOutputStream ?: BufferedOutputStream(salida)
        ZipOutputStream(buffered).use { zip ->
            IvaDigital.archivos(libro).forEach { (nombre, contenido) ->
                zip.putNextEntry(ZipEntry(nombre))
                // Entries are encoded as US-ASCII, so the generated text must already be ASCII;
                // any other character is written as '?'.
                zip.write(contenido.toByteArray(Charsets.US_ASCII))
                zip.closeEntry()
            }
        }
    }

    // ── Planilla Excel (3 hojas) ─────────────────────────────────────────────────────────────

    suspend fun planillaParaCompartir(libro: LibroIvaVentas): Resultado<File> =
        withContext(Dispatchers.IO) {
            if (libro.vacio) return@withContext error(vacio(libro))
            try {
                val dir = File(contexto.filesDir, "planillas").apply { mkdirs() }
                val archivo = File(dir, nombrePlanilla(libro))
                archivo.outputStream().use {
                    // All sheets are added by hojas before escribir serialises the workbook to the
                    // stream.
                    LibroExcel().also { excel -> hojas(libro, excel) }.escribir(it)
                }
                ok(archivo)
            } catch (e: Exception) {
                error(noSePudo(e))
            }
        }

    /**
     * Mirrors guardarIvaDigital, with the same null-stream handling, truncating mode and
     * voucher-count result, but writes the Excel workbook instead of the ZIP.
     */
    suspend fun guardarPlanilla(libro: LibroIvaVentas, destino: Uri): Resultado<Int> =
        withContext(Dispatchers.IO) {
            if (libro.vacio) return@withContext error(vacio(libro))
            try {
                contexto.contentResolver.openOutputStream(destino, "wt")?.use {
                    LibroExcel().also { libro2 -> hojas(libro, libro2) }.escribir(it)
                } ?: return@withContext error("No se pudo escribir en el destino elegido.")
                ok(libro.cantidad)
            } catch (e: Exception) {
                error(noSePudo(e))
            }
        }

    /**
     * Adds three sheets in a fixed order. Per-voucher amounts are in cents and are multiplied by
     * the row's signo, so a row with signo -1 shows negative figures. The summary sheet takes the
     * ledger's own totals as they are and does not apply signo again.
     */
    fun hojas(libro: LibroIvaVentas, excel: LibroExcel) {
        // 1) Libro IVA ventas: un renglón por comprobante.
        excel.hoja(
            nombre = "Libro IVA ventas",
            columnas = listOf(
                LibroExcel.Columna("Fecha", 12),
                LibroExcel.Columna("Tipo", 20),
                LibroExcel.Columna("Número", 16),
                LibroExcel.Columna("Cliente", 28),
                LibroExcel.Columna("Documento", 16),
                LibroExcel.Columna("Neto gravado", 14),
                LibroExcel.Columna("IVA", 13),
                LibroExcel.Columna("No gravado", 13),
                LibroExcel.Columna("Exento", 13),
                LibroExcel.Columna("Total", 14),
                LibroExcel.Columna("CAE", 18),
            ),
            filas = libro.renglones.map { r ->
                val c = r.comprobante
                // Cells are positional and must stay in the same order as the eleven headers
                // above.
                listOf(
                    LibroExcel.Celda.Fecha(Fechas.parsearDia(c.dia)),
                    LibroExcel.Celda.Texto(c.tipoNombre),
                    LibroExcel.Celda.Texto(c.numeroVisible),
                    LibroExcel.Celda.Texto(c.clienteNombre),
                    LibroExcel.Celda.Texto(documentoVisible(c.docTipo, c.docNro)),
                    LibroExcel.Celda.Importe(r.signo * r.netoGravadoCent),
                    LibroExcel.Celda.Importe(r.signo * r.ivaCent),
                    LibroExcel.Celda.Importe(r.signo * r.noGravadoCent),
                    LibroExcel.Celda.Importe(r.signo * r.exentoCent),
                    LibroExcel.Celda.Importe(r.signo * r.totalCent),
                    LibroExcel.Celda.Texto(c.cae),
                )
            },
        )

        // 2) Desglose por alícuota: una fila por cada alícuota de cada comprobante.
        excel.hoja(
            nombre = "IVA por alícuota",
            columnas = listOf(
                LibroExcel.Columna("Fecha", 12),
                LibroExcel.Columna("Tipo", 20),
                LibroExcel.Columna("Número", 16),
                LibroExcel.Columna("Alícuota", 11),
                LibroExcel.Columna("Neto gravado", 14),
                LibroExcel.Columna("IVA", 13),
            ),
            filas = libro.renglones.flatMap { r ->
                val c = r.comprobante
                // A voucher with no rate rows adds nothing to this sheet, although it still
                // appears on the first one.
                r.alicuotasFiscales.map { a ->
                    listOf(
                        LibroExcel.Celda.Fecha(Fechas.parsearDia(c.dia)),
                        LibroExcel.Celda.Texto(c.tipoNombre),
                        LibroExcel.Celda.Texto(c.numeroVisible),
                        LibroExcel.Celda.Porcentaje(a.porcentaje),
                        LibroExcel.Celda.Importe(r.signo * a.baseCent),
                        LibroExcel.Celda.Importe(r.signo * a.ivaCent),
                    )
                }
            },
        )

        // 3) Resumen: totales por alícuota y del período.
        excel.hoja(
            nombre = "Resumen IVA",
            columnas = listOf(
                LibroExcel.Columna("Concepto", 26),
                LibroExcel.Columna("Neto gravado", 15),
                LibroExcel.Columna("IVA", 15),
            ),
            filas = buildList {
                // One row per entry of porAlicuota, in the order the ledger provides, labelled
                // with the rate's etiqueta.
                libro.porAlicuota.forEach { a ->
                    add(
                        listOf(
                            LibroExcel.Celda.Texto("IVA ${a.etiqueta}"),
                            LibroExcel.Celda.Importe(a.baseCent),
                            LibroExcel.Celda.Importe(a.ivaCent),
                        ),
                    )
                }
                // Exempt and non-taxed amounts go in the Neto gravado column with zero VAT,
                // because neither carries tax.
                add(
                    listOf(
                        LibroExcel.Celda.Texto("Exento"),
                        LibroExcel.Celda.Importe(libro.exentoCent),
                        LibroExcel.Celda.Importe(0L),
                    ),
                )
                add(
                    listOf(
                        LibroExcel.Celda.Texto("No gravado"),
                        LibroExcel.Celda.Importe(libro.noGravadoCent),
                        LibroExcel.Celda.Importe(0L),
                    ),
                )
                // This row repeats the ledger's netoGravadoCent and ivaCent; the sheet does not
                // add up the rate rows itself.
                add(
                    listOf(
                        LibroExcel.Celda.Texto("Totales"),
                        LibroExcel.Celda.Importe(libro.netoGravadoCent),
                        LibroExcel.Celda.Importe(libro.ivaCent),
                    ),
                )
                // The grand total sits in the second column, and the VAT cell is left empty with a
                // null text cell.
                add(
                    listOf(
                        LibroExcel.Celda.Texto("TOTAL FACTURADO"),
                        LibroExcel.Celda.Importe(libro.totalCent),
                        LibroExcel.Celda.Texto(null),
                    ),
                )
            },
        )
    }

    // ── Nombres de archivo ───────────────────────────────────────────────────────────────────

    fun nombreIvaDigital(libro: LibroIvaVentas): String =
        "${prefijo(libro)}iva-digital-${periodo(libro)}.zip"

    /**
     * For example, a July 2025 ledger outside production is named
     * "PRUEBA-libro-iva-ventas-202507.xlsx".
     */
    fun nombrePlanilla(libro: LibroIvaVentas): String =
        "${prefijo(libro)}libro-iva-ventas-${periodo(libro)}.xlsx"

    /** Fuera de producción, los archivos llevan el prefijo "PRUEBA-". */
    private fun prefijo(libro: LibroIvaVentas): String =
        if (libro.ambiente.esProduccion) "" else "PRUEBA-"

    /**
     * Only year and month are compared, and the dates are assumed to be dash-separated with the
     * year first. From "2025-07-15" to "2025-08-10" gives "20250715_a_20250810", while
     * "2025-07-03" to "2025-07-20" collapses to "202507" even though the month is partial.
     */
    private fun periodo(libro: LibroIvaVentas): String {
        // Nombre de archivo compacto: un solo mes → "202507"; si no, "20250701_a_20250930".
        val a = libro.desde.replace("-", "")
        val b = libro.hasta.replace("-", "")
        return if (a.take(6) == b.take(6)) a.take(6) else "${a}_a_$b"
    }

    /** Mensaje para un período sin comprobantes. */
    private fun vacio(libro: LibroIvaVentas): String =
        "No hay comprobantes emitidos entre el ${Fechas.diaVisible(libro.desde)} y el " +
            "${Fechas.diaVisible(libro.hasta)} en ${libro.ambiente.etiqueta.lowercase()}."

    /**
     * When the exception has no message, the text reads "No se pudo generar el libro: error
     * desconocido.".
     */
    private fun noSePudo(e: Exception): String =
        "No se pudo generar el libro: ${e.message ?: "error desconocido"}."

    /** Tipo y número de documento para mostrar; "" si el documento es sin identificar. */
    private fun documentoVisible(tipo: Int, numero: String): String = when (tipo) {
        // A code not found by de gives an empty label, and trim drops the leading space. For
        // example, an unknown code with number "123" shows just "123".
        TipoDocumentoArca.SIN_IDENTIFICAR.codigo -> ""
        else -> "${TipoDocumentoArca.de(tipo)?.etiqueta ?: ""} $numero".trim()
    }
}
