/*
 * Builds each ticket PDF in the same order: it loads the records, creates a new TicketPdf, and
 * draws the shared header, then the body, then the shared footer. Finally, generar writes the
 * file, named after the record's number or code. TicketPdf stacks rows in the order they are
 * called, so the order of calls here is the printed layout. If the main record is missing, an
 * error Resultado comes back before anything is drawn. Any exception thrown while querying or
 * drawing becomes an error Resultado whose text includes the exception message.
 */
package ar.com.beltafen.go.domain.pdf

import android.content.Context

import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.CondicionIva
import ar.com.beltafen.go.data.repo.ComercioConfig
import ar.com.beltafen.go.data.repo.ConfigRepository

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Genera en PDF de ticket los comprobantes no fiscales del sistema:
 * la proforma de una venta, el recibo de un pago de cuenta corriente y el
 * estado de cuenta del cliente. Todos comparten el encabezado y pie del comercio.
 *
 * Toda consulta corre en IO y cada función devuelve el archivo generado.
 */
class ComprobanteService(
    private val contexto: Context,
    private val db: BeltafenDatabase,
    private val config: ConfigRepository
) {

    /**
     * Proforma de una venta. Sin valor fiscal: documento interno del comerciante.
     * Detalla ítems, totales y el pago.
     */
    suspend fun proforma(ventaId: Long): Resultado<File> = withContext(Dispatchers.IO) {
        try {
            // If the sale is gone, the labeled return leaves the withContext block early with an
            // error, so no PDF is created.
            val venta = db.ventaDao().porId(ventaId)
                ?: return@withContext error("La venta ya no existe.")
            val items = db.ventaDao().items(ventaId)
            val pagos = db.ventaDao().pagos(ventaId)
            // Se detiene en el primer medio de pago de cuenta corriente.
            val esCuenta = pagos.any { db.medioPagoDao().porId(it.medioPagoId)?.esCuentaCorriente == true }
            val comercio = config.comercio()

            val t = TicketPdf()
            encabezado(t, comercio)
            t.separador(doble = true)
            t.linea("PROFORMA - COMPROBANTE INTERNO", 9f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
            t.linea("N° ${venta.numero}", 10f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
            t.linea("${Fechas.visible(venta.fecha)}  ${Fechas.hora(venta.fecha)}", 8f,
                alineacion = TicketPdf.Alineacion.CENTRO)
            // Any state other than exactly "CONFIRMADA" prints the voided banner.
            if (venta.estado != "CONFIRMADA") {
                t.linea("*** ANULADA ***", 10f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
            }
            t.separador()
            t.linea("Cliente: ${venta.clienteNombre}", 8.5f)
            // The name above comes from the sale row, so it still prints if the client was
            // deleted. In that case this lookup gives null and the tax lines are skipped. A final
            // consumer also gets no tax lines, and the document line needs a non-blank value.
            db.clienteDao().porId(venta.clienteId)?.let { c ->
                if (c.iva != CondicionIva.CONSUMIDOR_FINAL) {
                    t.linea("IVA: ${c.iva.etiqueta}", 8f)
                    if (!c.documento.isNullOrBlank()) t.linea("CUIT/DNI: ${c.documento}", 8f)
                }
            }
            t.separador()
            items.forEach { it ->
                t.linea(it.descripcion, 8.5f)
                // Each item prints its description, then a row with quantity x unit price on the
                // left and the line amount on the right, all in cents formatted for display.
                t.par("  ${Formatos.cantidad(it.cantidad)} x ${Formatos.moneda(it.precioUnitCent)}",
                    Formatos.moneda(it.importeCent), 8f)
            }
            t.separador(doble = true)
            // The total is read from the sale row as stored; it is not recomputed from the items
            // printed above.
            t.par("TOTAL", Formatos.moneda(venta.totalCent), 12f, negrita = true)
            t.espacio(4f)
            t.separador()
            t.linea("FORMAS DE PAGO", 8f, negrita = true)
            pagos.forEach { p -> t.par("  ${p.medioNombre}", Formatos.moneda(p.importeCent), 8f) }
            if (esCuenta) {
                t.espacio(3f)
                t.linea("VENTA EN CUENTA CORRIENTE", 8f, negrita = true,
                    alineacion = TicketPdf.Alineacion.CENTRO)
            }
            if (!venta.observaciones.isNullOrBlank()) {
                t.espacio(4f)
                t.linea("Obs.: ${venta.observaciones}", 8f)
            }
            pie(t, comercio)

            // Hyphens are removed from the number, so "0001-00000042" becomes
            // "proforma-000100000042.pdf". The same sale always gets the same name.
            val nombre = "proforma-${venta.numero.replace("-", "")}.pdf"
            ok(t.generar(contexto, nombre))
        } catch (e: Exception) {
            // If the exception has no message, the string template prints "null".
            error("No se pudo generar el comprobante: ${e.message}")
        }
    }

    /** Recibo de un pago de cuenta corriente: importe, medios y nuevo saldo. */
    suspend fun recibo(reciboId: Long): Resultado<File> = withContext(Dispatchers.IO) {
        try {
            // Works like the proforma: a missing receipt returns an error before any drawing.
            val r = db.cuentaCorrienteDao().reciboPorId(reciboId)
                ?: return@withContext error("El recibo ya no existe.")
            val pagos = db.cuentaCorrienteDao().reciboPagos(reciboId)
            val comercio = config.comercio()

            val t = TicketPdf()
            encabezado(t, comercio)
            t.separador(doble = true)
            t.linea("RECIBO DE COBRANZA", 9f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
            t.linea("N° ${r.numero}", 10f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
            t.linea("${Fechas.visible(r.fecha)}  ${Fechas.hora(r.fecha)}", 8f,
                alineacion = TicketPdf.Alineacion.CENTRO)
            t.separador()
            t.linea("Recibí de: ${r.clienteNombre}", 8.5f)
            t.espacio(4f)
            // The previous balance, the amount and the new balance are all read from the receipt
            // row; none of them is calculated here.
            t.par("Saldo anterior", Formatos.moneda(r.saldoAnteriorCent), 8.5f)
            t.par("Importe recibido", Formatos.moneda(r.importeCent), 8.5f, negrita = true)
            t.par("Saldo actual", Formatos.moneda(r.saldoPosteriorCent), 8.5f)
            t.separador()
            t.linea("Forma de pago", 8f, negrita = true)
            pagos.forEach { p -> t.par("  ${p.medioNombre}", Formatos.moneda(p.importeCent), 8f) }
            t.separador(doble = true)
            // The total repeats the receipt's amount instead of adding up the payment rows listed
            // above.
            t.par("TOTAL RECIBIDO", Formatos.moneda(r.importeCent), 11f, negrita = true)
            if (!r.observaciones.isNullOrBlank()) {
                t.espacio(4f)
                t.linea("Obs.: ${r.observaciones}", 8f)
            }
            pie(t, comercio)

            val nombre = "recibo-${r.numero.replace("-", "")}.pdf"
            ok(t.generar(contexto, nombre))
        } catch (e: Exception) {
            error("No se pudo generar el recibo: ${e.message}")
        }
    }

    /**
     * Estado de cuenta de un cliente: saldo actual y los últimos movimientos,
     * del más viejo al más nuevo.
     */
    suspend fun estadoDeCuenta(clienteId: Long, limite: Int = 40): Resultado<File> =
        withContext(Dispatchers.IO) {
            try {
                val cliente = db.clienteDao().porId(clienteId)
                    ?: return@withContext error("El cliente ya no existe.")
                // At most limite movements are fetched, 40 by default, so the list may leave out
                // older entries.
                val movs = db.cuentaCorrienteDao().movimientos(clienteId, limite, 0)
                val comercio = config.comercio()

                val t = TicketPdf()
                encabezado(t, comercio)
                t.separador(doble = true)
                t.linea("ESTADO DE CUENTA", 9f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
                t.linea(cliente.nombre, 10f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
                // This date is when the PDF was generated, not the date of any movement.
                t.linea(Fechas.visibleConHora(Fechas.ahora()), 8f,
                    alineacion = TicketPdf.Alineacion.CENTRO)
                t.separador()
                // reversed() flips the order returned by the DAO. For the documented
                // oldest-to-newest output, the query must return the newest first.
                movs.reversed().forEach { m ->
                    val fecha = listOfNotNull(Fechas.visible(m.fecha), m.comprobanteNumero)
                        .joinToString(" ")
                    // listOfNotNull drops a null voucher number, so that row shows only the date.
                    t.linea(fecha, 7.5f)
                    // A positive debit prints with "+", for example debeCent 1500 gives "+"
                    // followed by the formatted 1500. Any other movement prints its credit with
                    // "-", even when that credit is zero.
                    val importe = if (m.debeCent > 0) "+${Formatos.moneda(m.debeCent)}"
                        else "-${Formatos.moneda(m.haberCent)}"
                    t.par("  ${m.concepto}", importe, 8f)
                }
                t.separador(doble = true)
                // The balance comes from the client row and is not a sum of the movements listed,
                // which may be incomplete.
                t.par("SALDO", Formatos.moneda(cliente.saldoCent), 12f, negrita = true)
                pie(t, comercio)

                // The file name uses the client's code, so the same client always gets the same
                // name.
                val nombre = "cuenta-${cliente.codigo}.pdf"
                ok(t.generar(contexto, nombre))
            } catch (e: Exception) {
                error("No se pudo generar el estado de cuenta: ${e.message}")
            }
        }

    // ---- Encabezado y pie compartidos -------------------------------------

    private fun encabezado(t: TicketPdf, c: ComercioConfig) {
        // The logo is drawn only when a path is set, with its height capped at 56.
        if (c.logoRuta.isNotBlank()) t.imagen(c.logoRuta, altoMaximo = 56f)
        // A blank store name falls back to "BELTAFEN GO".
        t.titulo(c.nombre.ifBlank { "BELTAFEN GO" })
        if (c.razonSocial.isNotBlank()) t.subtitulo(c.razonSocial)
        if (c.direccion.isNotBlank()) t.subtitulo(c.direccion)
        // Phone and CUIT are each left out when blank. If only the phone is set, the row is "Tel.
        // " plus the number; if both are set, they are joined with " · ".
        val datos = listOfNotNull(
            c.telefono.takeIf { it.isNotBlank() }?.let { "Tel. $it" },
            c.cuit.takeIf { it.isNotBlank() }?.let { "CUIT $it" }
        ).joinToString(" · ")
        // When both are blank the joined text is empty and this row is skipped.
        if (datos.isNotBlank()) t.subtitulo(datos)
    }

    private fun pie(t: TicketPdf, c: ComercioConfig) {
        // The custom footer text appears only when configured, but the "not a valid invoice"
        // notice and the app name always print, followed by bottom spacing.
        t.espacio(8f)
        t.separador()
        if (c.pieComprobante.isNotBlank()) {
            t.linea(c.pieComprobante, 7.5f, alineacion = TicketPdf.Alineacion.CENTRO)
        }
        t.linea("Documento no válido como factura", 7f, alineacion = TicketPdf.Alineacion.CENTRO)
        t.linea("BELTAFEN GO", 7f, alineacion = TicketPdf.Alineacion.CENTRO)
        t.espacio(10f)
    }
}
