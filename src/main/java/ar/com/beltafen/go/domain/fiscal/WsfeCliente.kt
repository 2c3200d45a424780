/*
 * Builds SOAP request bodies for the WSFEv1 billing service, sends them through SoapCliente and
 * turns the XML replies into Resultado values. Each public method assembles its body, with the
 * ticket's Auth block where needed, and calls llamar. A transport failure is returned as it is,
 * and otherwise values are read from the reply by tag name. Err elements make the status and
 * last-number queries fail, while a CAE request fails on them only when no detail block came back.
 * The class keeps no state between calls.
 */
package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok

import org.w3c.dom.Node

/**
 * Cliente del servicio de facturación WSFEv1.
 *
 * Solicita CAE, consulta el último número autorizado y el estado de los servidores.
 */
class WsfeCliente {

    /**
     * Sends FEDummy with no Auth block. A server tag missing from the reply becomes an empty
     * string, not an error.
     */
    suspend fun estado(ambiente: AmbienteArca): Resultado<EstadoServicio> {
        val doc = when (val respuesta = llamar(ambiente, "FEDummy", "<FEDummy$NS/>")) {
            is Resultado.Error -> return respuesta
            is Resultado.Ok -> respuesta.valor
        }
        return ok(EstadoServicio(
            aplicacion = SoapCliente.primerTexto(doc, "AppServer").orEmpty(),
            base = SoapCliente.primerTexto(doc, "DbServer").orEmpty(),
            autenticacion = SoapCliente.primerTexto(doc, "AuthServer").orEmpty(),
        ))
    }

    suspend fun ultimoAutorizado(
        ambiente: AmbienteArca,
        ticket: TicketAcceso,
        cuit: String,
        puntoVenta: Int,
        tipo: TipoComprobanteArca,
    ): Resultado<Long> {
        // The point of sale and the voucher type code select which numbering sequence is queried.
        val cuerpo = "<FECompUltimoAutorizado$NS>${autenticacion(ticket, cuit)}" +
            "<PtoVta>$puntoVenta</PtoVta><CbteTipo>${tipo.codigo}</CbteTipo></FECompUltimoAutorizado>"
        val doc = when (val respuesta = llamar(ambiente, "FECompUltimoAutorizado", cuerpo)) {
            is Resultado.Error -> return respuesta
            is Resultado.Ok -> respuesta.valor
        }

        // Any Err element fails the call, even when a CbteNro is also present.
        val errores = mensajes(doc, "Err")
        if (errores.isNotEmpty()) return error(explicar(errores))

        // A missing CbteNro, or one that is not numeric such as an empty tag, becomes an error
        // rather than zero.
        val numero = SoapCliente.primerTexto(doc, "CbteNro")?.toLongOrNull()
            ?: return error("ARCA no informó el último número autorizado.")
        return ok(numero)
    }

    suspend fun solicitarCae(
        ambiente: AmbienteArca,
        ticket: TicketAcceso,
        pedido: PedidoCae,
    ): Resultado<RespuestaCae> {
        val det = xmlDetalle(pedido)
        // The header declares exactly one record (CantReg 1), matching the single FECAEDetRequest
        // built by xmlDetalle.
        val cuerpo = "<FECAESolicitar$NS>${autenticacion(ticket, pedido.cuit)}" +
            "<FeCAEReq><FeCabReq><CantReg>1</CantReg><PtoVta>${pedido.puntoVenta}</PtoVta>" +
            "<CbteTipo>${pedido.tipo.codigo}</CbteTipo></FeCabReq><FeDetReq>$det</FeDetReq></FeCAEReq></FECAESolicitar>"
        val doc = when (val respuesta = llamar(ambiente, "FECAESolicitar", cuerpo)) {
            is Resultado.Error -> return respuesta
            is Resultado.Ok -> respuesta.valor
        }

        val errores = mensajes(doc, "Err")
        val observaciones = mensajes(doc, "Obs")
        val detalle = SoapCliente.primerElemento(doc, "FECAEDetResponse")
        // The result is taken from the detail block first, then from anywhere in the reply, and
        // defaults to "R" when neither has one.
        val resultado = detalle?.let { SoapCliente.primerTexto(it, "Resultado") }
            ?: SoapCliente.primerTexto(doc, "Resultado")
            ?: "R"

        // Errors with no detail block fail the whole call. When a detail exists, errors travel
        // inside RespuestaCae with the observations.
        if (errores.isNotEmpty() && detalle == null) {
            return error(explicar(errores))
        }
        return ok(RespuestaCae(
            resultado = resultado,
            cae = detalle?.let { SoapCliente.primerTexto(it, "CAE") },
            vencimientoCae = detalle?.let { SoapCliente.primerTexto(it, "CAEFchVto") },
            numero = detalle?.let { SoapCliente.primerTexto(it, "CbteDesde") }?.toLongOrNull() ?: pedido.numero,
            observaciones = observaciones,
            errores = errores,
        ))
    }

    /**
     * CbteDesde and CbteHasta both carry the same number, so one voucher is authorised per
     * request. Amounts arrive in centavos and are formatted by monto.
     */
    private fun xmlDetalle(p: PedidoCae): String {
        val importes = p.importes
        val xml = StringBuilder("<FECAEDetRequest><Concepto>1</Concepto>")
        xml.append("<DocTipo>${p.docTipo}</DocTipo>")
        xml.append("<DocNro>${p.docNro}</DocNro>")
        xml.append("<CbteDesde>${p.numero}</CbteDesde>")
        xml.append("<CbteHasta>${p.numero}</CbteHasta>")
        xml.append("<CbteFch>${p.fecha}</CbteFch>")
        xml.append("<ImpTotal>${monto(importes.totalCent)}</ImpTotal>")
        xml.append("<ImpTotConc>${monto(importes.noGravadoCent)}</ImpTotConc>")
        xml.append("<ImpNeto>${monto(importes.netoCent)}</ImpNeto>")
        xml.append("<ImpOpEx>${monto(importes.exentoCent)}</ImpOpEx>")
        // Other taxes are always sent as zero, and the currency is always pesos at rate 1.
        xml.append("<ImpTrib>0.00</ImpTrib>")
        xml.append("<ImpIVA>${monto(importes.ivaCent)}</ImpIVA>")
        xml.append("<MonId>PES</MonId><MonCotiz>1</MonCotiz>")
        xml.append("<CondicionIVAReceptorId>${p.condicionIvaReceptor}</CondicionIVAReceptorId>")

        // The associated-voucher block is written only when the request has one. Its date is added
        // only when it is not blank.
        p.asociado?.let { a ->
            xml.append("<CbtesAsoc><CbteAsoc>")
            xml.append("<Tipo>${a.tipo}</Tipo>")
            xml.append("<PtoVta>${a.puntoVenta}</PtoVta>")
            xml.append("<Nro>${a.numero}</Nro>")
            xml.append("<Cuit>${a.cuitEmisor}</Cuit>")
            if (!a.fecha.isNullOrBlank()) xml.append("<CbteFch>${a.fecha}</CbteFch>")
            xml.append("</CbteAsoc></CbtesAsoc>")
        }
        // The Iva block is omitted when there are no rate lines. Otherwise each tramo adds one
        // AlicIva with its base and tax.
        if (importes.alicuotas.isNotEmpty()) {
            xml.append("<Iva>")
            importes.alicuotas.forEach { tramo ->
                xml.append("<AlicIva>")
                xml.append("<Id>${tramo.codigoArca}</Id>")
                xml.append("<BaseImp>${monto(tramo.baseCent)}</BaseImp>")
                xml.append("<Importe>${monto(tramo.ivaCent)}</Importe>")
                xml.append("</AlicIva>")
            }
            xml.append("</Iva>")
        }
        xml.append("</FECAEDetRequest>")
        return xml.toString()
    }

    /**
     * Token and signature are XML-escaped, and the CUIT is reduced to its digits before it is
     * embedded.
     */
    private fun autenticacion(ticket: TicketAcceso, cuit: String): String =
        "<Auth><Token>${SoapCliente.escapar(ticket.token)}</Token>" +
            "<Sign>${SoapCliente.escapar(ticket.firma)}</Sign>" +
            "<Cuit>${Cuit.soloDigitos(cuit)}</Cuit></Auth>"

    // La acción SOAP es el espacio de nombres seguido del nombre del método.
    private suspend fun llamar(ambiente: AmbienteArca, metodo: String, cuerpo: String) =
        SoapCliente.invocar(ambiente.wsfe, "$ACCION$metodo", cuerpo)

    /**
     * Every element with the given tag becomes a message. A missing Code or Msg yields an empty
     * string.
     */
    private fun mensajes(raiz: Node, etiqueta: String): List<MensajeArca> =
        SoapCliente.elementos(raiz, etiqueta).map { nodo ->
            MensajeArca(
                codigo = SoapCliente.primerTexto(nodo, "Code").orEmpty(),
                texto = SoapCliente.primerTexto(nodo, "Msg").orEmpty(),
            )
        }

    private fun monto(centavos: Long) = CalculoFiscal.importeXml(centavos)

    companion object {
        private const val ACCION = "http://ar.gov.afip.dif.FEV1/"
        // The leading space lets NS be placed right after a tag name, giving for example <FEDummy
        // xmlns="...">.
        private const val NS = " xmlns=\"http://ar.gov.afip.dif.FEV1/\""

        /** Explica por qué ARCA rechazó o devolvió observaciones, con los textos que envía. */
        fun explicar(mensajes: List<MensajeArca>): String =
            mensajes.joinToString("\n") { it.toString() }
                .ifBlank { "ARCA rechazó el comprobante sin dar el motivo." }
    }
}
