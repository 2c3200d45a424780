/*
 * Coordinates electronic invoicing with ARCA for sales stored in the local Room database: it
 * checks prerequisites, validates and stores certificates, previews and issues invoices and credit
 * notes, and answers queries about issued vouchers. Invoices and credit notes are both issued
 * through emitir, which gets a ticket from the WSAA client, asks the WSFE client for the last
 * authorized number, requests a CAE for the next one, and stores the voucher with its VAT rows in
 * one transaction. The merchant CUIT is always read from ConfigRepository, and the issuing,
 * preview and test paths read the fiscal settings again on each call. Whenever a certificate is
 * stored or deleted, the WSAA client is told to forget that environment.
 */
package ar.com.beltafen.go.domain.fiscal

import android.content.Context
import androidx.room.withTransaction
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.AlicuotaIva
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscalIva
import ar.com.beltafen.go.data.db.entity.CondicionIva
import ar.com.beltafen.go.data.repo.ConfigRepository
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.format.DateTimeFormatter

/**
 * Fachada de la facturación electrónica del comercio.
 *
 * Une todo lo de esta capa: certificado, CUIT fiscal, autenticación
 * (WSAA), emisión (WSFE), y la grabación del comprobante junto a sus
 * alícuotas en la base local.
 */
class FacturacionService(
    contexto: Context,
    private val db: BeltafenDatabase,
    private val config: ConfigRepository,
    private val configFiscal: ConfigFiscalRepository,
) {
    /**
     * Unlike the two clients below, this store is public. This class reads it per environment:
     * datos for the prerequisite check, and leer for the credential handed to wsaa.ticket.
     */
    val certificados = AlmacenCertificados(contexto)
    /**
     * Provides the ticket that every WSFE call in this class receives. guardarCertificado and
     * borrarCertificado call olvidar on it for the affected environment after changing the stored
     * certificate.
     */
    private val wsaa = WsaaCliente(contexto)
    /**
     * Used for server status, last authorized number and CAE requests. Its companion explicar
     * produces the message text built from ARCA errors and observations.
     */
    private val wsfe = WsfeCliente()

    // ------------------------------------------------------------------
    //  Configuración / prerrequisitos
    // ------------------------------------------------------------------

    suspend fun configuracion(): ConfiguracionFiscal = configFiscal.leer()
    suspend fun guardarConfiguracion(nueva: ConfiguracionFiscal) = configFiscal.guardar(nueva)

    /**
     * El CUIT fiscal sale de Configuración. Devuelve lo que falta para
     * poder facturar, o `null` en faltante si está todo listo.
     */
    suspend fun listaParaFacturar(): ListaParaFacturar {
        // The when checks run in order and only the first failing one is reported. So a disabled
        // service hides a missing CUIT, and a missing certificate is reported before expiry. The
        // cert == null branch must come before cert.vencido() so the smart cast to non-null holds.
        val cfg = configFiscal.leer()
        val cuit = Cuit.soloDigitos(config.comercio().cuit)
        val cert = certificados.datos(cfg.ambiente)

        val faltante = when {
            !cfg.habilitado -> "La facturación electrónica está apagada."
            cuit.isBlank() -> "Falta el CUIT del comercio, en Configuración."
            !Cuit.valido(cuit) -> "El CUIT del comercio no es válido."
            cert == null ->
                "Falta cargar el certificado de ${cfg.ambiente.etiqueta.lowercase()}."
            cert.vencido() ->
                "El certificado venció el ${Fechas.visible(cert.hastaMillis)}."
            cfg.puntoVenta <= 0 -> "Falta el punto de venta de ARCA."
            else -> null
        }
        // The digits-only CUIT is returned with the result, so facturarVenta can pass it to emitir
        // without reading Configuración again.
        return ListaParaFacturar(cuit = cuit, faltante = faltante)
    }

    /**
     * Consulta el servicio de ARCA sin emitir nada: estado, autenticación
     * y el último comprobante autorizado.
     */
    suspend fun probarConexion(): Resultado<PruebaConexion> {
        // Runs server status, then authentication, then the last-number query, and stops at the
        // first error. That way a failure points at the earliest step that failed. Nothing is
        // issued or stored.
        val cfg = configFiscal.leer()
        val cuit = Cuit.soloDigitos(config.comercio().cuit)
        if (!Cuit.valido(cuit)) {
            return error("Cargá el CUIT del comercio en Configuración antes de probar.")
        }
        val cred = certificados.leer(cfg.ambiente)
            ?: return error(
                "Todavía no cargaste el certificado de ${cfg.ambiente.etiqueta.lowercase()}."
            )

        val estado = when (val r = wsfe.estado(cfg.ambiente)) {
            is Resultado.Error -> return r
            is Resultado.Ok -> r.valor
        }
        // Status is checked before asking for a ticket, so an ARCA outage is reported as such and
        // not as an authentication failure.
        if (!estado.todoBien) {
            return error(
                "ARCA está con problemas ahora mismo: aplicación ${estado.aplicacion}, " +
                    "base ${estado.base}, autenticación ${estado.autenticacion}. " +
                    "Probá de nuevo en un rato."
            )
        }
        val ticket = when (val r = wsaa.ticket(cfg.ambiente, cred, true)) {
            is Resultado.Error -> return r
            is Resultado.Ok -> r.valor
        }
        // The test asks for the last number of the invoice type this issuer would give a final
        // consumer. previsualizar picks that same type for a sale without a client record.
        val tipoPrueba = TipoComprobanteArca.factura(
            cfg.condicionIva, CondicionIva.CONSUMIDOR_FINAL
        )
        val ultimo = when (val r = wsfe.ultimoAutorizado(cfg.ambiente, ticket, cuit, cfg.puntoVenta, tipoPrueba)) {
            is Resultado.Error -> return r
            is Resultado.Ok -> r.valor
        }
        return ok(
            PruebaConexion(estado, cred.datos, ultimo, tipoPrueba)
        )
    }

    // ------------------------------------------------------------------
    //  Certificado
    // ------------------------------------------------------------------

    suspend fun cargarCertificadoP12(
        ambiente: AmbienteArca,
        contenido: ByteArray,
        contrasena: String,
    ): Resultado<DatosCertificado> =
        guardarCertificado(ambiente, LectorCertificado.desdePkcs12(contenido, contrasena))

    /**
     * Alta por el flujo manual: el `.crt` de ARCA más clave privada
     * (y su contraseña si la tiene).
     */
    suspend fun cargarCertificado(
        ambiente: AmbienteArca,
        certificado: ByteArray,
        clave: ByteArray,
        contrasena: String? = null,
    ): Resultado<DatosCertificado> =
        guardarCertificado(
            ambiente, LectorCertificado.desdeCertificadoYClave(certificado, clave, contrasena)
        )

    fun reconocerArchivo(contenido: ByteArray): TipoArchivoCertificado =
        LectorCertificado.reconocer(contenido)

    fun claveProtegida(contenido: ByteArray): Boolean =
        LectorCertificado.claveProtegida(contenido)

    private suspend fun guardarCertificado(
        ambiente: AmbienteArca,
        lectura: Resultado<CredencialFiscal>,
    ): Resultado<DatosCertificado> {
        // A read failure from LectorCertificado is returned unchanged, before any CUIT or expiry
        // check.
        val cred = when (lectura) {
            is Resultado.Error -> return lectura
            is Resultado.Ok -> lectura.valor
        }
        // Si ya hay CUIT cargado en Configuración, el del certificado
        // debe coincidir.
        val cuitConfig = Cuit.soloDigitos(config.comercio().cuit)
        val cuitCert = cred.datos.cuit
        // The CUIT match is enforced only when both sides have one. A certificate without a CUIT,
        // or a merchant with no CUIT loaded yet, passes this check.
        if (cuitCert != null && cuitConfig.isNotBlank() && cuitCert != cuitConfig) {
            return error(
                "El certificado es del CUIT ${Cuit.visible(cuitCert)} y el comercio " +
                    "tiene cargado el ${Cuit.visible(cuitConfig)}."
            )
        }
        // Expired certificates are rejected here so they never reach the store. listaParaFacturar
        // checks expiry again later, when it reads the stored data.
        if (cred.datos.vencido()) {
            return error(
                "Ese certificado venció el ${Fechas.visible(cred.datos.hastaMillis)}."
            )
        }
        when (val r = certificados.guardar(ambiente, cred)) {
            is Resultado.Error -> return r
            is Resultado.Ok -> Unit
        }
        // olvidar runs only after the store reports success; if storing fails, the WSAA client is
        // left as it was.
        wsaa.olvidar(ambiente)
        return ok(cred.datos)
    }

    /**
     * Acts on one environment only; the other environment's certificate is not touched, and
     * olvidar is called only for the given one.
     */
    fun borrarCertificado(ambiente: AmbienteArca) {
        certificados.borrar(ambiente)
        wsaa.olvidar(ambiente)
    }

    // ------------------------------------------------------------------
    //  Emisión
    // ------------------------------------------------------------------

    /**
     * Emite la factura de una venta.
     *
     * Condiciones, todas verificadas acá:
     *  - la facturación está habilitada y el certificado es válido;
     *  - la venta existe, no está anulada, su total es mayor que cero
     *    y no tiene ya una factura;
     *  - para la factura A hace falta el CUIT del receptor.
     */
    suspend fun facturarVenta(ventaId: Long): Resultado<ComprobanteFiscal> {
        // Prerequisites come first, so a disabled service or a missing certificate stops the call
        // before the sale is read.
        val prerrequisitos = listaParaFacturar()
        if (!prerrequisitos.listo) return error(prerrequisitos.faltante!!)

        // The preview does all validation and the amount calculation. So what is sent to ARCA has
        // exactly the type, document and amounts the screen showed for the same data.
        val preview = when (val r = previsualizar(ventaId)) {
            is Resultado.Error -> return r
            is Resultado.Ok -> r.valor
        }
        // A sale already invoiced in the current environment is refused, and the message names the
        // existing voucher. An invoice from the other environment does not block it, because
        // yaFacturada is looked up by ambiente.
        preview.yaFacturada?.let {
            return error(
                "Esta venta ya tiene la ${it.tipoNombre} ${it.numeroVisible}."
            )
        }
        // The sale is read again only for clienteId and clienteNombre, which the preview does not
        // carry.
        val venta = db.ventaDao().porId(ventaId)
            ?: return error("La venta ya no existe.")
        val cfg = configFiscal.leer()

        return emitir(
            cfg = cfg,
            cuit = prerrequisitos.cuit,
            tipo = preview.tipo,
            importes = preview.importes,
            ventaId = ventaId,
            clienteId = venta.clienteId,
            clienteNombre = venta.clienteNombre,
            docTipo = preview.docTipo,
            docNro = preview.docNro,
            condicionReceptor = preview.condicionReceptor,
            asociado = null,
            motivo = null,
        )
    }

    /**
     * Todo lo que la pantalla necesita mostrar ANTES de que aprete el
     * botón: tipo del comprobante, importes, a quién se le emite. Se
     * calcula con las mismas reglas que la emisión real.
     */
    suspend fun previsualizar(ventaId: Long): Resultado<VistaPreviaFactura> {
        // Validation order is: the sale exists, it is not ANULADA, and its total is above zero. A
        // total of exactly 0 or a negative one is refused.
        val cfg = configFiscal.leer()
        val venta = db.ventaDao().porId(ventaId)
            ?: return error("La venta ya no existe.")
        if (venta.estado == "ANULADA") {
            return error("La venta está anulada: no se puede facturar.")
        }
        if (venta.totalCent <= 0L) {
            return error("No se puede facturar una venta con total cero.")
        }

        val cliente = db.clienteDao().porId(venta.clienteId)
        // A sale with no client record, or a client with no VAT condition, is treated as a final
        // consumer. That condition decides the letter through TipoComprobanteArca.factura.
        val condicionReceptor = cliente?.iva ?: CondicionIva.CONSUMIDOR_FINAL
        val tipo = TipoComprobanteArca.factura(cfg.condicionIva, condicionReceptor)

        // The document type is derived from the document's digits. A missing or odd document only
        // blocks letter A; other letters go ahead with whatever type porNumero returns.
        val docNro = Cuit.soloDigitos(cliente?.documento)
        val docTipo = TipoDocumentoArca.porNumero(docNro)
        // Letter A needs two things: the document must be classified as CUIT, and it must pass
        // Cuit.valido. Both failures show the same message.
        if (tipo.letra == LetraComprobante.A && docTipo != TipoDocumentoArca.CUIT) {
            return error(
                "Para la factura A hace falta el CUIT de ${venta.clienteNombre}. " +
                    "Cargalo en la ficha del cliente."
            )
        }
        if (tipo.letra == LetraComprobante.A && !Cuit.valido(docNro)) {
            return error(
                "Para la factura A hace falta el CUIT de ${venta.clienteNombre}. " +
                    "Cargalo en la ficha del cliente."
            )
        }

        val items = db.ventaDao().items(ventaId)
        if (items.isEmpty()) return error("La venta no tiene renglones.")
        // Each sale item becomes one taxed line at the rate given by its ivaTipo. liquidar then
        // computes the split for the chosen voucher type.
        val renglones = items.map {
            RenglonGravado(it.importeCent, AlicuotaIva.de(it.ivaTipo))
        }
        val importes = CalculoFiscal.liquidar(renglones, tipo)
        // The liquidated total must match the sale total to the cent. For example, items summing
        // 12,099 against a sale total of 12,100 stop the preview, and nothing is sent.
        if (importes.totalCent != venta.totalCent) {
            return error(
                "Los renglones no suman el total de la venta. Revisá la venta."
            )
        }

        // yaFacturada is returned as data rather than as an error, so the screen can show the
        // existing voucher; facturarVenta is the method that refuses on it.
        return ok(
            VistaPreviaFactura(
                ventaNumero = venta.numero,
                tipo = tipo,
                clienteNombre = venta.clienteNombre,
                docTipo = docTipo,
                // Sin identificar no lleva número: va 0.
                docNro = if (docTipo == TipoDocumentoArca.SIN_IDENTIFICAR) "0" else docNro,
                condicionReceptor = condicionReceptor,
                importes = importes,
                ambiente = cfg.ambiente,
                puntoVenta = cfg.puntoVentaVisible,
                yaFacturada = db.fiscalDao().facturaDeVenta(ventaId, cfg.ambiente.name),
            )
        )
    }

    /**
     * Nota de crédito que anula el comprobante entero o una parte de él.
     */
    suspend fun notaCredito(
        comprobanteId: Long,
        motivo: String,
        /** null = se acredita todo lo que queda del comprobante. */
        importeCent: Long? = null,
    ): Resultado<ComprobanteFiscal> {
        // The CUIT is read directly from Configuración, the same way listaParaFacturar derives it.
        val cfg = configFiscal.leer()
        val cuit = Cuit.soloDigitos(config.comercio().cuit)
        val prerrequisitos = listaParaFacturar()
        if (!prerrequisitos.listo) return error(prerrequisitos.faltante!!)

        val original = db.fiscalDao().porId(comprobanteId)
            ?: return error("El comprobante ya no existe.")
        // Only invoices can be credited; a credit note cannot be the target of another one.
        if (original.esNotaCredito) {
            return error("No se le puede hacer una nota de crédito a otra nota de crédito.")
        }
        // Un comprobante solo se acredita en su mismo ambiente.
        if (original.ambiente != cfg.ambiente.name) {
            return error(
                "Ese comprobante es de ${AmbienteArca.de(original.ambiente).etiqueta.lowercase()} " +
                    "y ahora estás facturando en ${cfg.ambiente.etiqueta.lowercase()}."
            )
        }

        // The original type must be recognized, because its notaCredito and discriminaIva decide
        // the new type and how amounts are split.
        val tipoOriginal = TipoComprobanteArca.de(original.tipoCodigo)
            ?: return error("No se reconoce el tipo del comprobante original.")
        val yaAcreditado = db.fiscalDao().acreditadoDe(comprobanteId)
        // Credits accumulate: disponible is the original total minus what earlier notes already
        // credited. For example, a 10,000-cent invoice with 3,000 credited leaves 7,000.
        val disponible = original.totalCent - yaAcreditado
        if (disponible <= 0) {
            val ncs = db.fiscalDao().notasCreditoDe(comprobanteId)
            return error(
                "Ese comprobante ya fue cancelado del todo (nota de crédito " +
                    ncs.joinToString(", ") { it.numeroVisible } + ")."
            )
        }

        // With no amount given, the whole remainder is credited. In the example above, null
        // becomes 7,000. An explicit 8,000 is refused below, and 0 or a negative amount is refused
        // first.
        val importe = importeCent ?: disponible
        if (importe <= 0L) {
            return error("El importe de la nota de crédito tiene que ser mayor que cero.")
        }
        if (importe > disponible) {
            return error(
                "La nota de crédito no puede superar ${Formatos.moneda(disponible)}, " +
                    "que es lo que queda del comprobante."
            )
        }

        val importes = importesDeNotaCredito(original, tipoOriginal, importe)
        val tipo = tipoOriginal.notaCredito

        // The note reuses the original's sale, client, document and receptor condition. An
        // unrecognized stored document type falls back to SIN_IDENTIFICAR, an unknown condition
        // code falls back to final consumer, and a blank reason becomes "Nota de crédito".
        return emitir(
            cfg = cfg,
            cuit = cuit,
            tipo = tipo,
            importes = importes,
            ventaId = original.ventaId,
            clienteId = original.clienteId,
            clienteNombre = original.clienteNombre,
            docTipo = TipoDocumentoArca.de(original.docTipo) ?: TipoDocumentoArca.SIN_IDENTIFICAR,
            docNro = original.docNro,
            // La NC replica la condición del receptor que figuraba en
            // el original, no la del cliente hoy.
            condicionReceptor = CondicionIva.entries
                .firstOrNull { it.codigoArca == original.condicionIvaReceptor }
                ?: CondicionIva.CONSUMIDOR_FINAL,
            asociado = original,
            motivo = motivo.trim().ifBlank { "Nota de crédito" },
        )
    }

    /**
     * Importes de una NC. Reglas, en orden:
     *  1. Total igual al del original: se replican los importes del
     *     original, alícuota por alícuota.
     *  2. Parcial, con IVA discriminado y alícuotas cargadas: se
     *     prorratea el total por alícuota (base más IVA); la diferencia
     *     va al último renglón gravado, o a un renglón no gravado o
     *     exento si el original los tenía.
     *  3. Parcial restante: una sola alícuota predeterminada.
     */
    private suspend fun importesDeNotaCredito(
        original: ComprobanteFiscal,
        tipoOriginal: TipoComprobanteArca,
        totalCent: Long,
    ): ImportesFiscales {
        // The original's stored rate rows are read once and used by both the full-credit path and
        // the prorated path.
        val alicuotasOriginal = db.fiscalDao().alicuotas(original.id)

        // 1. Cancelación total.
        if (totalCent == original.totalCent) {
            // Stored rate codes are mapped back to AlicuotaIva. An unknown code falls back to
            // PREDETERMINADA while keeping the stored base and VAT amounts.
            val alicuotas = alicuotasOriginal.map {
                AlicuotaLiquidada(
                    alicuota = AlicuotaIva.entries
                        .firstOrNull { a -> a.codigoArca == it.codigoAlicuota }
                        ?: AlicuotaIva.PREDETERMINADA,
                    baseCent = it.baseCent,
                    ivaCent = it.ivaCent,
                )
            }
            // Copying the original totals makes a full credit mirror the invoice exactly, with no
            // recalculation or rounding.
            return ImportesFiscales(
                totalCent = original.totalCent,
                noGravadoCent = original.noGravadoCent,
                netoCent = original.netoCent,
                exentoCent = original.exentoCent,
                ivaCent = original.ivaCent,
                alicuotas = alicuotas,
            )
        }

        // 2. Devolución parcial desglosada.
        if (tipoOriginal.discriminaIva && alicuotasOriginal.isNotEmpty()) {
            val renglones = ArrayList<RenglonGravado>()
            // The proration denominator adds every rate row including its VAT, plus the non-taxed
            // and exempt amounts. So those two amounts also count toward the share of each row.
            val totalAlicuotas = alicuotasOriginal.sumOf { it.baseCent + it.ivaCent } +
                original.noGravadoCent + original.exentoCent
            var acumulado = 0L
            alicuotasOriginal.forEachIndexed { i, a ->
                val alicuota = AlicuotaIva.entries
                    .firstOrNull { x -> x.codigoArca == a.codigoAlicuota }
                    ?: AlicuotaIva.PREDETERMINADA
                // Worked example: rows of 1,000+210 and 500+52 with no non-taxed or exempt amounts
                // give a denominator of 1,762. Crediting 1,000, the first row gets
                // 1,210×1,000/1,762 = 686.72, rounded to 687. The last row takes 1,000−687 = 313,
                // so the lines add up to exactly 1,000.
                val importe = if (i == alicuotasOriginal.lastIndex
                    && original.noGravadoCent == 0L && original.exentoCent == 0L
                ) {
                    // El último gravado se lleva la diferencia: cierre exacto.
                    totalCent - acumulado
                } else {
                    proporcion(a.baseCent + a.ivaCent, totalAlicuotas, totalCent)
                }
                // acumulado counts every computed amount, including ones dropped below for being
                // zero or less, so the final remainder is still exact.
                acumulado += importe
                // Rows that round to zero or below are left out of the lines passed to liquidar.
                if (importe > 0) renglones += RenglonGravado(importe, alicuota)
            }
            // When the original had non-taxed or exempt amounts, no taxed row takes the
            // difference. Instead, whatever the prorated rows leave goes to one extra line. If
            // both amounts existed, it goes only to NO_GRAVADO.
            if (original.noGravadoCent > 0) {
                renglones += RenglonGravado(totalCent - acumulado, AlicuotaIva.NO_GRAVADO)
            } else if (original.exentoCent > 0) {
                renglones += RenglonGravado(totalCent - acumulado, AlicuotaIva.EXENTO)
            }
            // The prorated lines are liquidated again with the credit-note type, the same way
            // previsualizar liquidates sale items.
            return CalculoFiscal.liquidar(renglones, tipoOriginal.notaCredito)
        }

        // 3. Parcial sin desglose: se carga sobre una sola alícuota predeterminada.
        return CalculoFiscal.liquidar(
            listOf(RenglonGravado(totalCent, AlicuotaIva.PREDETERMINADA)),
            tipoOriginal.notaCredito,
        )
    }

    /**
     * Returns parte×total÷sobreTotal rounded half-up. BigDecimal keeps the product exact where a
     * Long multiplication could overflow. A zero or negative denominator yields 0 instead of a
     * division error. For example, proporcion(552, 1762, 1000) = 313.28, which gives 313.
     */
    private fun proporcion(parte: Long, sobreTotal: Long, total: Long): Long {
        if (sobreTotal <= 0) return 0L
        // Redondeo half-up a entero.
        return BigDecimal.valueOf(parte)
            .multiply(BigDecimal.valueOf(total))
            .divide(BigDecimal.valueOf(sobreTotal), 0, RoundingMode.HALF_UP)
            .toLong()
    }

    /**
     * Secuencia común: número, autorización de ARCA, y grabado del
     * comprobante + alícuotas en una misma transacción.
     *
     * Si ARCA autoriza y después falla el guardado, el error lleva el
     * CAE y el número del comprobante.
     */
    private suspend fun emitir(
        cfg: ConfiguracionFiscal,
        cuit: String,
        tipo: TipoComprobanteArca,
        importes: ImportesFiscales,
        ventaId: Long?,
        clienteId: Long?,
        clienteNombre: String,
        docTipo: TipoDocumentoArca,
        docNro: String,
        condicionReceptor: CondicionIva,
        asociado: ComprobanteFiscal?,
        motivo: String?,
    ): Resultado<ComprobanteFiscal> {
        // Amounts that do not close stop emission before any certificate read or network call.
        if (!importes.cierra) {
            return error("Los importes del comprobante no cierran. No se emitió nada.")
        }
        // The certificate is read again here; if it is gone since the prerequisite check, this
        // error is returned.
        val cred = certificados.leer(cfg.ambiente)
            ?: return error("No se pudo leer el certificado. Volvé a cargarlo.")

        // Ticket, last number and CAE are requested in that order. Any error from the clients is
        // passed back unchanged, and nothing is stored.
        val ticket = when (val r = wsaa.ticket(cfg.ambiente, cred)) {
            is Resultado.Error -> return r
            is Resultado.Ok -> r.valor
        }
        // Numeración desde ARCA, no desde la base local.
        val ultimo = when (val r = wsfe.ultimoAutorizado(cfg.ambiente, ticket, cuit, cfg.puntoVenta, tipo)) {
            is Resultado.Error -> return r
            is Resultado.Ok -> r.valor
        }
        // This one timestamp is used as the date sent to ARCA and as the stored fecha, dia and
        // creadoEn.
        val ahora = Fechas.ahora()
        // The next number is the last authorized one plus one, for this point of sale and type;
        // for example, last 231 gives 232.
        val numero = ultimo + 1

        val pedido = PedidoCae(
            cuit = cuit,
            puntoVenta = cfg.puntoVenta,
            tipo = tipo,
            numero = numero,
            fecha = fechaArca(ahora),
            docTipo = docTipo.codigo,
            // 0 si no hay número.
            docNro = docNro.ifBlank { "0" },
            condicionIvaReceptor = condicionReceptor.codigoArca,
            importes = importes,
            asociado = asociado?.let {
                // The associated voucher is identified by its type, point of sale, number and date
                // in yyyyMMdd, plus this merchant's CUIT. Only notaCredito passes one.
                ComprobanteAsociado(
                    it.tipoCodigo,
                    it.puntoVenta,
                    it.numero,
                    cuit,
                    fechaArca(it.fecha),
                )
            },
        )

        val cae = when (val r = wsfe.solicitarCae(cfg.ambiente, ticket, pedido)) {
            is Resultado.Error -> return r
            is Resultado.Ok -> r.valor
        }
        // A rejection joins errors and observations into the message; when there are neither, a
        // generic text is used.
        if (!cae.aprobado) {
            val motivo = (cae.errores + cae.observaciones)
                .takeIf { it.isNotEmpty() }
                ?.let { WsfeCliente.explicar(it) }
                ?: "ARCA no autorizó el comprobante."
            return error("ARCA rechazó el comprobante.\n$motivo")
        }

        // The stored number is cae.numero from ARCA's response, not the locally computed numero.
        // The stored document number is the one actually sent, with a blank already turned into
        // "0". Observations on an approved voucher are kept in mensajesArca.
        val comprobante = ComprobanteFiscal(
            ventaId = ventaId,
            tipoCodigo = tipo.codigo,
            tipoNombre = tipo.etiqueta,
            puntoVenta = cfg.puntoVenta,
            numero = cae.numero,
            numeroVisible = numeroVisible(cfg.puntoVenta, cae.numero),
            fecha = ahora,
            dia = Fechas.diaDe(ahora),
            ambiente = cfg.ambiente.name,
            cae = cae.cae ?: "",
            caeVencimiento = cae.vencimientoCae,
            cuitEmisor = cuit,
            clienteId = clienteId,
            clienteNombre = clienteNombre,
            docTipo = docTipo.codigo,
            docNro = pedido.docNro,
            condicionIvaReceptor = condicionReceptor.codigoArca,
            totalCent = importes.totalCent,
            noGravadoCent = importes.noGravadoCent,
            netoCent = importes.netoCent,
            exentoCent = importes.exentoCent,
            ivaCent = importes.ivaCent,
            asociadoId = asociado?.id,
            asociadoTipo = asociado?.tipoCodigo,
            asociadoNumero = asociado?.numeroVisible,
            motivo = motivo,
            mensajesArca = cae.observaciones.takeIf { it.isNotEmpty() }?.let {
                WsfeCliente.explicar(it)
            },
            creadoEn = ahora,
        )

        return try {
            // The voucher and its rate rows are written in one transaction, so both are stored or
            // neither is. The rate rows need nuevoId, which is why the voucher row goes in first.
            val id = db.withTransaction {
                val nuevoId = db.fiscalDao().insertar(comprobante)
                db.fiscalDao().insertarAlicuotas(
                    importes.alicuotas.map {
                        ComprobanteFiscalIva(
                            comprobanteId = nuevoId,
                            codigoAlicuota = it.codigoArca,
                            porcentaje = it.alicuota.porcentaje,
                            baseCent = it.baseCent,
                            ivaCent = it.ivaCent,
                        )
                    }
                )
                nuevoId
            }
            // The returned entity is the one built above, with the generated id filled in.
            ok(comprobante.copy(id = id))
        } catch (e: Exception) {
            // At this point ARCA has already authorized the voucher. The message therefore carries
            // its type, number and CAE for the user to note down; this method does not retry the
            // save.
            error(
                "ARCA autorizó la ${tipo.etiqueta} ${numeroVisible(cfg.puntoVenta, cae.numero)} " +
                    "con CAE ${cae.cae}, pero no se pudo guardar en el teléfono. " +
                    "Anotá ese número. Detalle: ${e.message ?: "error al grabar"}"
            )
        }
    }

    // ------------------------------------------------------------------
    //  Consultas
    // ------------------------------------------------------------------

    suspend fun comprobante(id: Long): ComprobanteFiscal? = db.fiscalDao().porId(id)

    suspend fun alicuotas(comprobanteId: Long): List<ComprobanteFiscalIva> =
        db.fiscalDao().alicuotas(comprobanteId)

    suspend fun deVenta(ventaId: Long) = db.fiscalDao().deVenta(ventaId)

    suspend fun notasCreditoDe(comprobanteId: Long) =
        db.fiscalDao().notasCreditoDe(comprobanteId)

    /**
     * Total already credited against a voucher; notaCredito subtracts it from the original total
     * to get what can still be credited.
     */
    suspend fun acreditadoDe(comprobanteId: Long): Long =
        db.fiscalDao().acreditadoDe(comprobanteId)

    /**
     * The environment is passed by name, and desde and hasta are passed as strings. limite and
     * salto page the result, 50 rows from the start by default.
     */
    suspend fun listar(
        ambiente: AmbienteArca, desde: String, hasta: String,
        limite: Int = 50, salto: Int = 0,
    ) = db.fiscalDao().listar(ambiente.name, desde, hasta, limite, salto)

    /**
     * De un lote de ventas, cuáles tienen comprobante del [ambiente]
     * dado. El lote se consulta en tramos de 400; si la consulta falla,
     * devuelve un conjunto vacío.
     */
    suspend fun ventasFacturadas(
        ventaIds: List<Long>,
        /** Ambiente cuyos comprobantes se consultan; null = el de la configuración. */
        ambiente: AmbienteArca? = null,
    ): Set<Long> {
        // An empty list returns at once, without reading configuration or the database.
        if (ventaIds.isEmpty()) return emptySet()
        val amb = ambiente ?: configuracion().ambiente
        // An exception in any tranche discards the partial results and yields an empty set. A
        // failure then looks the same as having no invoiced sales.
        return runCatching {
            val encontrados = buildList {
                // Queries in tranches of 400 ids; for example, 1,000 sales make three queries of
                // 400, 400 and 200. The results are merged into a set, so repeated ids collapse.
                ventaIds.chunked(400).forEach { tramo ->
                    addAll(db.fiscalDao().ventasFacturadas(amb.name, tramo))
                }
            }
            encontrados.toSet()
        }.getOrDefault(emptySet())
    }

    /**
     * fechaArca turns millis into a date through Fechas.fechaHora before formatting. numeroVisible
     * pads with zeros, and padStart never truncates, so a point of sale over five digits or a
     * number over eight prints in full.
     */
    companion object {
        /**
         * The pattern gives eight digits with no separators: year, month, day.
         */
        private val FORMATO_ARCA: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyyMMdd")

        /** yyyyMMdd, la fecha como la usa ARCA. */
        fun fechaArca(millis: Long): String =
            Fechas.fechaHora(millis).format(FORMATO_ARCA)

        /** "00014-00000232": PV a 5 dígitos, número a 8. */
        fun numeroVisible(puntoVenta: Int, numero: Long): String =
            puntoVenta.toString().padStart(5, '0') + "-" + numero.toString().padStart(8, '0')
    }
}
