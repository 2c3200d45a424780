package ar.com.beltafen.go.domain.pdf

import android.content.Context
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.AlicuotaIva
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.CondicionIva
import ar.com.beltafen.go.data.db.entity.VentaItem
import ar.com.beltafen.go.data.repo.ConfigRepository
import ar.com.beltafen.go.domain.fiscal.AmbienteArca
import ar.com.beltafen.go.domain.fiscal.CalculoFiscal
import ar.com.beltafen.go.domain.fiscal.ConfigFiscalRepository
import ar.com.beltafen.go.domain.fiscal.Cuit
import ar.com.beltafen.go.domain.fiscal.LetraComprobante
import ar.com.beltafen.go.domain.fiscal.QrArca
import ar.com.beltafen.go.domain.fiscal.TipoComprobanteArca
import ar.com.beltafen.go.domain.fiscal.TipoDocumentoArca
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Factura / nota de crédito en PDF formato **ticket**.
 *
 * Reconstruido desde los datos persistidos en `ComprobanteFiscal`: emisor,
 * receptor, detalle de la venta (si sigue existiendo), IVA discriminado y el
 * sellado fiscal (CAE + QR).
 *
 * La razón social, condición IVA, IIBB e inicio de actividades del emisor se
 * imprimen desde la *condición fiscal vigente* (`ConfigFiscal`); el CUIT del
 * emisor y el sellado ARCA (numeración, CAE, QR) salen del comprobante grabado.
 */
class FacturaPdfService(
    private val contexto: Context,
    private val db: BeltafenDatabase,
    private val config: ConfigRepository,
    private val configFiscal: ConfigFiscalRepository,
) {

    suspend fun generar(comprobanteId: Long): Resultado<File> = withContext(Dispatchers.IO) {
        try {
            // A missing voucher returns an error result instead of throwing.
            val c = db.fiscalDao().porId(comprobanteId) ?: return@withContext error("El comprobante ya no existe.")
            val tributos = db.fiscalDao().alicuotas(comprobanteId)
            val comercio = config.comercio()
            // Condición fiscal vigente, no la que existía al emitir.
            // El sellado ARCA (numeración, CAE, QR) sale siempre del registro
            // persistido; esto es la identidad del emisor, que es otra cosa.
            val fiscal = configFiscal.leer()
            val tipo = TipoComprobanteArca.de(c.tipoCodigo)
            val ambiente = AmbienteArca.de(c.ambiente)
            // Everything is drawn top to bottom in call order, so moving a call moves it on the
            // ticket.
            val t = TicketPdf()

            if (comercio.logoRuta.isNotBlank()) t.imagen(comercio.logoRuta, 56f)
            t.titulo(comercio.nombre.ifBlank { "BELTAFEN GO" })
            // Razón social de la configuración fiscal; si está vacía, la del comercio.
            val razon = fiscal.razonSocial.ifBlank { comercio.razonSocial }
            if (razon.isNotBlank()) t.subtitulo(razon)
            if (comercio.direccion.isNotBlank()) t.subtitulo(comercio.direccion)
            t.subtitulo("CUIT ${Cuit.visible(c.cuitEmisor)}")
            t.subtitulo(fiscal.condicionIva.etiqueta)
            if (fiscal.ingresosBrutos.isNotBlank()) t.subtitulo("IIBB ${fiscal.ingresosBrutos}")
            if (fiscal.inicioActividades.isNotBlank()) t.subtitulo("Inicio de actividades: ${fiscal.inicioActividades}")

            t.separador(true)
            if (tipo != null) {
                t.linea(tipo.letra.name, 22f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
                // The code is zero-padded to three digits, so 1 prints as 001 and 11 as 011.
                t.linea("COD. ${c.tipoCodigo.toString().padStart(3, '0')}", 7f, alineacion = TicketPdf.Alineacion.CENTRO)
            }
            t.linea(c.tipoNombre.uppercase(), 11f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
            t.linea("N° ${c.numeroVisible}", 11f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
            t.linea(
                "${Fechas.visible(c.fecha)}  ${Fechas.hora(c.fecha)}", 8f, alineacion = TicketPdf.Alineacion.CENTRO,
            )
            // Any non-production environment marks the ticket as a test with no fiscal value. The
            // footer repeats this.
            if (!ambiente.esProduccion) {
                t.espacio(3f)
                t.linea("*** COMPROBANTE DE PRUEBA ***", 9f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
                t.linea("Emitido en homologación. No tiene valor fiscal.", 7f, alineacion = TicketPdf.Alineacion.CENTRO)
            }

            t.separador()
            t.linea("Cliente: ${c.clienteNombre}", 8.5f)
            val doc = TipoDocumentoArca.de(c.docTipo)
            // An unknown document type is printed the same as an unidentified one, as a final
            // consumer.
            if (doc == null || doc == TipoDocumentoArca.SIN_IDENTIFICAR) {
                t.linea("Consumidor final", 8f)
            } else {
                // Only CUIT and CUIL numbers get the visible CUIT formatting; other documents
                // print as stored.
                val numero =
                    if (doc == TipoDocumentoArca.CUIT || doc == TipoDocumentoArca.CUIL) Cuit.visible(c.docNro)
                    else c.docNro
                t.linea("${doc.etiqueta}: $numero", 8f)
            }
            t.linea("IVA: ${condicionReceptor(c)}", 8f)

            if (c.esNotaCredito && c.asociadoNumero != null) {
                t.separador()
                // An unrecognised or missing associated type falls back to the generic label
                // "Comprobante".
                val tipoAsociado = TipoComprobanteArca.de(c.asociadoTipo ?: 0)
                t.linea("Comprobante asociado", 8f, negrita = true)
                t.linea("${tipoAsociado?.etiqueta ?: "Comprobante"} ${c.asociadoNumero}", 8f)
                c.motivo?.takeIf { it.isNotBlank() }?.let { t.linea("Motivo: $it", 8f) }
            }

            t.separador()
            // Si la venta ya no existe, el PDF igual sale:
            // se muestra el motivo del comprobante en vez de los renglones.
            val items = c.ventaId?.let { db.ventaDao().items(it) }.orEmpty()
            // Sin tipo conocido se trata como C.
            val letra = tipo?.letra ?: LetraComprobante.C
            // En A los importes van sin IVA (el impuesto se informa por separado
            // abajo, en el bloque de tributos): se muestra el neto de cada ítem.
            val sinIva = letra == LetraComprobante.A
            if (sinIva) t.linea("Importes sin IVA", 7f)
            // A credit note never lists the sale's items, even when the sale still exists.
            if (items.isNotEmpty() && !c.esNotaCredito) {
                renglones(items, c, sinIva).forEach { (item, importe) ->
                    t.linea(item.descripcion, 8.5f)
                    // Unit price is derived and rounded, while the line total stays the exact
                    // importe. For example, 1000 cents over 3 units prints 3 x 333 against 1000,
                    // so unit times quantity need not add up. A zero or negative quantity prints
                    // the whole importe as the unit price.
                    val unitario = if (item.cantidad > 0) Math.round(importe / item.cantidad) else importe
                    t.par("  ${Formatos.cantidad(item.cantidad)} x ${Formatos.moneda(unitario)}", Formatos.moneda(importe), 8f)
                }
            } else {
                // Las notas de crédito y las ventas sin ítems muestran el
                // motivo como única línea, no el detalle de la operación original.
                t.linea(c.motivo?.takeIf { it.isNotBlank() } ?: if (c.esNotaCredito) "Ajuste de comprobante" else "Venta", 8.5f)
                // The single summary line always shows quantity 1,00 against the voucher total.
                t.par("  1,00", Formatos.moneda(c.totalCent), 8f)
            }

            t.separador()
            // Tributos, discriminados según la letra: neto, no gravado y exento
            // salvo en el C; el IVA por alícuota solo en el A.
            if (letra != LetraComprobante.C) {
                // Zero amounts are omitted rather than printed as 0.
                if (c.netoCent != 0L) t.par("Neto gravado", Formatos.moneda(c.netoCent), 8.5f)
                if (c.noGravadoCent != 0L) t.par("No gravado", Formatos.moneda(c.noGravadoCent), 8.5f)
                if (c.exentoCent != 0L) t.par("Exento", Formatos.moneda(c.exentoCent), 8.5f)
                // Per-rate IVA lines come from the stored rates of this voucher, one line per
                // rate.
                if (letra == LetraComprobante.A) {
                    tributos.forEach {
                        t.par("IVA ${Formatos.cantidad(it.porcentaje)} %", Formatos.moneda(it.ivaCent), 8.5f)
                    }
                }
            }
            t.separador(true)
            t.par("TOTAL", Formatos.moneda(c.totalCent), 12f, negrita = true)

            // Formas de pago: solo en el original de la venta, no en la nota
            // de crédito. Los pagos de la venta, uno por línea.
            if (!c.esNotaCredito) {
                val pagos = c.ventaId?.let { db.ventaDao().pagos(it) }.orEmpty()
                // This does one lookup per payment. A payment whose payment method is no longer
                // found does not mark the sale as current account.
                val esDeudor = pagos.any { db.medioPagoDao().porId(it.medioPagoId)?.esCuentaCorriente == true }

                if (pagos.isNotEmpty()) {
                    t.espacio(4f)
                    t.separador()
                    t.linea("FORMAS DE PAGO", 8f, negrita = true)
                    pagos.forEach { p ->
                        t.par("  ${p.medioNombre}", Formatos.moneda(p.importeCent), 8f)
                    }
                    if (esDeudor) {
                        t.espacio(3f)
                        t.linea("VENTA EN CUENTA CORRIENTE", 8f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
                    }
                }
            }

            // Factura B: régimen de transparencia fiscal al consumidor. Se
            // muestra el IVA contenido y los otros impuestos nacionales
            // indirectos, consignados en cero.
            if (letra == LetraComprobante.B) {
                t.espacio(4f)
                t.separador()
                t.linea("Régimen de Transparencia Fiscal al Consumidor (Ley 27.743)", 7.5f, negrita = true)
                // The contained IVA is the voucher's stored total IVA, not a sum over the items.
                t.par("IVA Contenido", Formatos.moneda(c.ivaCent), 8f)
                // This concept is always printed as zero.
                t.par("Otros Impuestos Nacionales Indirectos", Formatos.moneda(0), 7.5f)
            }

            t.espacio(6f)
            // Sellado fiscal ARCA: CAE + vencimiento + QR.
            t.separador()
            t.linea("CAE ${c.cae}", 9f, negrita = true, alineacion = TicketPdf.Alineacion.CENTRO)
            c.caeVencimiento?.let {
                t.linea(
                    "Vencimiento del CAE: ${fechaArcaVisible(it)}", 8f,
                    alineacion = TicketPdf.Alineacion.CENTRO,
                )
            }
            // If no QR image can be built, the section goes on without it and the PDF is still
            // produced.
            QrArca.imagen(c)?.let { t.mapaDeBits(it, 96f) }
            // Observaciones de ARCA, si las hubo.
            c.mensajesArca?.takeIf { it.isNotBlank() }?.let {
                t.espacio(4f)
                t.linea("Observaciones de ARCA:", 7.5f, negrita = true)
                t.linea(it, 7f)
            }

            t.espacio(8f)
            t.separador()
            if (comercio.pieComprobante.isNotBlank()) {
                t.linea(comercio.pieComprobante, 7.5f, alineacion = TicketPdf.Alineacion.CENTRO)
            }
            t.linea(
                if (ambiente.esProduccion) "Comprobante autorizado por ARCA" else "Prueba de homologación · Sin valor fiscal",
                7f, alineacion = TicketPdf.Alineacion.CENTRO,
            )
            t.linea("BELTAFEN GO", 7f, alineacion = TicketPdf.Alineacion.CENTRO)
            t.espacio(10f)

            val sufijo = if (c.esNotaCredito) "nc" else "factura"
            // The file name keys on kind, letter and number with dashes removed. For example, a
            // numeroVisible of 0001-00000023 on a B invoice gives factura-B-000100000023.pdf.
            ok(t.generar(contexto, "$sufijo-${letra.name}-${c.numeroVisible.replace("-", "")}.pdf"))
        } catch (e: Exception) {
            error("No se pudo generar la factura: ${e.message}")
        }
    }

    /**
     * Los ítems de la factura con su importe **a imprimir**. Sin IVA (Factura A),
     * el importe de cada ítem es su neto: el importe cobrado menos el impuesto
     * contenido según su alícuota. La diferencia de redondeo entre la suma de
     * los netos gravados y el neto del comprobante se carga en el último ítem
     * gravado, para que cierre con el neto informado.
     */
    private fun renglones(
        items: List<VentaItem>,
        comprobante: ComprobanteFiscal,
        sinIva: Boolean,
    ): List<Pair<VentaItem, Long>> {
        // Outside Factura A the printed amount is the charged amount, with no recomputation.
        if (!sinIva) return items.map { it to it.importeCent }
        val netos = items.map { item ->
            val alicuota = AlicuotaIva.de(item.ivaTipo)
            val neto = item.importeCent - CalculoFiscal.impuestoContenido(item.importeCent, alicuota.porcentaje)
            Triple(item, alicuota, neto)
        }
        val netosAjustados = netos.map { it.third }.toMutableList()
        // Items at NO_GRAVADO or EXENTO are neither adjusted nor counted. If no item is taxed, no
        // adjustment is made and every net stays as computed.
        netos.mapIndexed { i, t -> i to t }
            .filter { (_, t) -> t.second != AlicuotaIva.NO_GRAVADO && t.second != AlicuotaIva.EXENTO }
            .lastOrNull()?.let { (i, _) ->
                val sumaGravado = netos
                    .filter { it.second != AlicuotaIva.NO_GRAVADO && it.second != AlicuotaIva.EXENTO }
                    .sumOf { it.third }
                // Only the last taxed item absorbs the gap, so the printed taxed nets add up
                // exactly to netoCent. For example, taxed nets summing to 9999 with netoCent 10000
                // add 1 cent to that item.
                netosAjustados[i] = netosAjustados[i] + (comprobante.netoCent - sumaGravado)
            }
        return netos.mapIndexed { i, (item, _, _) -> item to netosAjustados[i] }
    }

    /** Etiqueta legible de la condición IVA del receptor, desde el código ARCA. */
    private fun condicionReceptor(c: ComprobanteFiscal): String =
        CondicionIva.entries.firstOrNull { it.codigoArca == c.condicionIvaReceptor }?.etiqueta
            ?: "Consumidor final"

    /** Convierte `AAAAMMDD` de ARCA a `DD/MM/AAAA`. */
    private fun fechaArcaVisible(fecha: String): String =
        if (fecha.length == 8) "${fecha.substring(6, 8)}/${fecha.substring(4, 6)}/${fecha.substring(0, 4)}" else fecha
}
