// Stand-in de ARCA (no es parte de la app): un servidor SOAP chico en 127.0.0.1 que hace de
// WSAA (LoginCms) y de WSFEv1 (FEDummy, FECompUltimoAutorizado, FECAESolicitar) para las pruebas
// y las corridas en esta máquina. La app lo usa con -Dbeltafen.arca.url=http://127.0.0.1:<puerto>
// (AmbienteArca.PROPIEDAD_SERVIDOR). Sólo usa el JDK.
package ar.com.beltafen.go.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.math.BigDecimal
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.security.auth.x500.X500Principal
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element

class ServidorArca(puerto: Int = 0) : AutoCloseable {

    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", puerto), 0)

    /** Tickets entregados: token -> (sign, CUIT del certificado, vencimiento). */
    private val tickets = ConcurrentHashMap<String, Ticket>()

    /** Último número autorizado por CUIT, punto de venta y tipo. */
    private val ultimos = ConcurrentHashMap<Triple<String, Int, Int>, Long>()

    private val caes = AtomicLong(74_000_000_000_000L)
    private val azar = SecureRandom()

    private data class Ticket(val firma: String, val cuit: String?, val vence: Long)

    /** Lo que se dice al rechazar: código y texto, como un Err u Obs de ARCA. */
    private class Rechazo(val codigo: Int, val texto: String) : Exception(texto)

    /** Base para la propiedad beltafen.arca.url. */
    val url: String get() = "http://127.0.0.1:${servidor.address.port}"

    init {
        servidor.createContext("/") { intercambio ->
            try {
                atender(intercambio)
            } catch (e: Exception) {
                responder(intercambio, 500, falla("soap:Server", e.message ?: e.toString()))
            } finally {
                intercambio.close()
            }
        }
        servidor.start()
    }

    override fun close() = servidor.stop(0)

    private fun atender(intercambio: HttpExchange) {
        val doc = leer(intercambio.requestBody.readBytes())
        val cuerpo = hijos(primero(doc, "Body") ?: throw IllegalArgumentException("Sin Body SOAP")).first()
        if (intercambio.requestURI.path.endsWith("LoginCms")) {
            val respuesta = try {
                loginCms(texto(cuerpo, "in0") ?: throw Rechazo(0, "Falta in0"))
            } catch (e: Rechazo) {
                responder(intercambio, 500, falla("ns1:cms.bad", e.texto))
                return
            } catch (e: Exception) {
                responder(intercambio, 500, falla("ns1:cms.bad", "CMS inválido: ${e.message}"))
                return
            }
            responder(intercambio, 200, "<loginCmsResponse xmlns=\"http://wsaa.view.sua.dvadac.desein.afip.gov\">" +
                "<loginCmsReturn>${escapar(respuesta)}</loginCmsReturn></loginCmsResponse>")
            return
        }
        val metodo = cuerpo.localName
        val resultado = when (metodo) {
            "FEDummy" -> "<AppServer>OK</AppServer><DbServer>OK</DbServer><AuthServer>OK</AuthServer>"
            "FECompUltimoAutorizado" -> ultimoAutorizado(cuerpo)
            "FECAESolicitar" -> solicitarCae(cuerpo)
            else -> {
                responder(intercambio, 500, falla("soap:Client", "Método desconocido: $metodo"))
                return
            }
        }
        responder(intercambio, 200, "<${metodo}Response xmlns=\"$NS_FE\"><${metodo}Result>$resultado</${metodo}Result></${metodo}Response>")
    }

    // ── WSAA ──────────────────────────────────────────────────────────────────────────────

    /** Verifica el CMS (firma del certificado que trae sobre un loginTicketRequest) y entrega el TA. */
    private fun loginCms(base64: String): String {
        val cms = Base64.getMimeDecoder().decode(base64)
        val info = Tlv.leer(cms, 0).hijos()
        if (!info[0].completo().contentEquals(OID_DATOS_FIRMADOS)) throw Rechazo(0, "El CMS no es SignedData")
        val datosFirmados = info[1].hijos()[0].hijos()
        val contenido = datosFirmados[2].hijos()[1].hijos()[0].contenido()
        val certificados = datosFirmados.firstOrNull { it.etiqueta == 0xA0 }
            ?: throw Rechazo(0, "El CMS no trae el certificado")
        // Any certificate that signs its own CMS is accepted, including a self-signed one like
        // those CertificadoPrueba makes; ARCA's WSAA accepts only certificates issued by its own
        // certificate authority.
        val certificado = CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream(certificados.hijos()[0].completo())) as X509Certificate
        val firmante = datosFirmados.last().hijos()[0].hijos()
        if (BigInteger(firmante[1].hijos()[1].contenido()) != certificado.serialNumber) {
            throw Rechazo(0, "El firmante no es el certificado del CMS")
        }
        val atributos = firmante.first { it.etiqueta == 0xA0 }
        val resumen = atributos.hijos()
            .firstOrNull { it.hijos()[0].completo().contentEquals(OID_RESUMEN) }
            ?.hijos()?.get(1)?.hijos()?.get(0)?.contenido()
        if (resumen == null || !resumen.contentEquals(MessageDigest.getInstance("SHA-256").digest(contenido))) {
            throw Rechazo(0, "El resumen firmado no corresponde al contenido")
        }
        // Los atributos se firman como SET (0x31) aunque viajen como [0].
        val firmado = atributos.completo().also { it[0] = 0x31 }
        val valida = Signature.getInstance("SHA256withRSA").run {
            initVerify(certificado.publicKey)
            update(firmado)
            verify(firmante.last().contenido())
        }
        if (!valida) throw Rechazo(0, "Firma inválida")
        runCatching { certificado.checkValidity() }.onFailure { throw Rechazo(0, "Certificado vencido o no vigente") }

        val pedido = leer(contenido).documentElement
        if (pedido.localName != "loginTicketRequest") throw Rechazo(0, "El contenido no es un loginTicketRequest")
        // Only wsfe is granted here, whatever the certificate; WSAA also serves other services to
        // certificates authorized for them.
        if (texto(pedido, "service") != "wsfe") throw Rechazo(0, "Servicio no habilitado: ${texto(pedido, "service")}")
        val ahora = System.currentTimeMillis()
        val desde = OffsetDateTime.parse(texto(pedido, "generationTime")).toInstant().toEpochMilli()
        val hasta = OffsetDateTime.parse(texto(pedido, "expirationTime")).toInstant().toEpochMilli()
        if (desde > ahora + TOLERANCIA || hasta < ahora - TOLERANCIA) {
            throw Rechazo(0, "generationTime/expirationTime fuera de la ventana")
        }

        val token = aleatorio(96)
        val firma = aleatorio(48)
        val generado = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS)
        val vence = generado.plusHours(12)
        tickets[token] = Ticket(firma, cuitDe(certificado), vence.toInstant().toEpochMilli())
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
            "<loginTicketResponse version=\"1.0\"><header>" +
            "<source>CN=wsaahomo, O=AFIP, C=AR</source>" +
            "<destination>${escapar(certificado.subjectX500Principal.name)}</destination>" +
            "<uniqueId>${texto(pedido, "uniqueId")}</uniqueId>" +
            "<generationTime>${generado.format(ISO)}</generationTime>" +
            "<expirationTime>${vence.format(ISO)}</expirationTime>" +
            "</header><credentials><token>$token</token><sign>$firma</sign></credentials></loginTicketResponse>"
    }

    // ── WSFE ──────────────────────────────────────────────────────────────────────────────

    /** Valida Auth; devuelve el CUIT o lanza el rechazo. */
    private fun autenticar(pedido: Element): String {
        val auth = primero(pedido, "Auth") ?: throw Rechazo(600, "ValidacionDeToken: Falta Auth")
        val ticket = tickets[texto(auth, "Token")]
        if (ticket == null || ticket.firma != texto(auth, "Sign")) {
            throw Rechazo(600, "ValidacionDeToken: No validaron las credenciales (token o sign)")
        }
        if (ticket.vence < System.currentTimeMillis()) throw Rechazo(600, "ValidacionDeToken: El token venció")
        val cuit = texto(auth, "Cuit").orEmpty()
        if (ticket.cuit != null && ticket.cuit != cuit) {
            throw Rechazo(600, "ValidacionDeToken: El CUIT $cuit no corresponde al certificado")
        }
        return cuit
    }

    private fun ultimoAutorizado(pedido: Element): String {
        val cuit = try { autenticar(pedido) } catch (e: Rechazo) { return errores(e) }
        val ptoVta = texto(pedido, "PtoVta")!!.toInt()
        val tipo = texto(pedido, "CbteTipo")!!.toInt()
        return "<PtoVta>$ptoVta</PtoVta><CbteTipo>$tipo</CbteTipo>" +
            "<CbteNro>${ultimos[Triple(cuit, ptoVta, tipo)] ?: 0L}</CbteNro>"
    }

    private fun solicitarCae(pedido: Element): String {
        val cuit = try { autenticar(pedido) } catch (e: Rechazo) { return errores(e) }
        val ptoVta = texto(pedido, "PtoVta")!!.toInt()
        val tipo = texto(pedido, "CbteTipo")!!.toInt()
        // Only the first FECAEDetRequest is read, and CantReg is always answered as 1, while
        // WSFEv1 accepts several details in one request.
        val det = primero(pedido, "FECAEDetRequest") ?: return errores(Rechazo(10000, "Falta FECAEDetRequest"))
        val numero = texto(det, "CbteDesde")!!.toLong()
        val fecha = texto(det, "CbteFch").orEmpty()
        val clave = Triple(cuit, ptoVta, tipo)

        val observaciones = synchronized(ultimos) {
            // The expected number is one more than the last number approved by this instance,
            // counting from 0, so tests on a new server must start at 1; ARCA keeps the last
            // number across sessions.
            val obs = revisar(det, tipo, numero, (ultimos[clave] ?: 0L) + 1)
            if (obs.isEmpty()) ultimos[clave] = numero
            obs
        }
        val aprobado = observaciones.isEmpty()
        val vencimiento = runCatching { LocalDate.parse(fecha, AAAAMMDD) }.getOrDefault(LocalDate.now())
            .plusDays(10).format(AAAAMMDD)
        return "<FeCabResp><Cuit>$cuit</Cuit><PtoVta>$ptoVta</PtoVta><CbteTipo>$tipo</CbteTipo>" +
            "<FchProceso>${LocalDate.now().format(AAAAMMDD)}</FchProceso><CantReg>1</CantReg>" +
            "<Resultado>${if (aprobado) "A" else "R"}</Resultado><Reproceso>N</Reproceso></FeCabResp>" +
            "<FeDetResp><FECAEDetResponse><Concepto>${texto(det, "Concepto")}</Concepto>" +
            "<DocTipo>${texto(det, "DocTipo")}</DocTipo><DocNro>${texto(det, "DocNro")}</DocNro>" +
            "<CbteDesde>$numero</CbteDesde><CbteHasta>$numero</CbteHasta><CbteFch>$fecha</CbteFch>" +
            "<Resultado>${if (aprobado) "A" else "R"}</Resultado>" +
            (if (aprobado) "" else "<Observaciones>" + observaciones.joinToString("") {
                "<Obs><Code>${it.codigo}</Code><Msg>${escapar(it.texto)}</Msg></Obs>"
            } + "</Observaciones>") +
            "<CAE>${if (aprobado) caes.incrementAndGet().toString() else ""}</CAE>" +
            "<CAEFchVto>${if (aprobado) vencimiento else ""}</CAEFchVto>" +
            "</FECAEDetResponse></FeDetResp>"
    }

    /** Las observaciones que rechazan el comprobante; vacío si está bien. */
    private fun revisar(det: Element, tipo: Int, numero: Long, esperado: Long): List<Rechazo> {
        // Only these checks are made, while ARCA's FECAESolicitar applies many more validations,
        // so a comprobante approved here can still be rejected by ARCA.
        val obs = mutableListOf<Rechazo>()
        if (numero != esperado || texto(det, "CbteHasta")?.toLong() != numero) {
            obs += Rechazo(10016, "El numero de comprobante no se corresponde con el proximo a autorizar ($esperado).")
        }
        fun importe(nombre: String, en: Element = det) = BigDecimal(texto(en, nombre) ?: "0")
        val total = importe("ImpTotal")
        val partes = listOf("ImpTotConc", "ImpNeto", "ImpOpEx", "ImpTrib", "ImpIVA").map { importe(it) }
        if (total.compareTo(partes.reduce(BigDecimal::add)) != 0) {
            obs += Rechazo(10048, "ImpTotal debe ser igual a la suma de ImpTotConc + ImpNeto + ImpOpEx + ImpTrib + ImpIVA.")
        }
        val alicuotas = elementos(det, "AlicIva")
        if (tipo in TIPOS_C) {
            if (importe("ImpIVA").signum() != 0 || alicuotas.isNotEmpty()) {
                obs += Rechazo(10071, "Los comprobantes C no discriminan IVA: ImpIVA debe ser 0 y sin AlicIva.")
            }
        } else if (importe("ImpNeto").signum() != 0) {
            val bases = alicuotas.fold(BigDecimal.ZERO) { s, a -> s + importe("BaseImp", a) }
            val ivas = alicuotas.fold(BigDecimal.ZERO) { s, a -> s + importe("Importe", a) }
            if (bases.compareTo(importe("ImpNeto")) != 0 || ivas.compareTo(importe("ImpIVA")) != 0) {
                obs += Rechazo(10018, "La suma de BaseImp e Importe de AlicIva debe ser igual a ImpNeto e ImpIVA.")
            }
        }
        if (tipo in NOTAS_CREDITO && elementos(det, "CbteAsoc").isEmpty()) {
            obs += Rechazo(10151, "Las notas de credito deben informar el comprobante asociado.")
        }
        return obs
    }

    private fun errores(e: Rechazo) = "<Errors><Err><Code>${e.codigo}</Code><Msg>${escapar(e.texto)}</Msg></Err></Errors>"

    // ── Ayudas ────────────────────────────────────────────────────────────────────────────

    private fun responder(intercambio: HttpExchange, codigo: Int, cuerpo: String) {
        val bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" +
            cuerpo + "</soap:Body></soap:Envelope>").toByteArray(Charsets.UTF_8)
        intercambio.responseHeaders.set("Content-Type", "text/xml; charset=utf-8")
        intercambio.sendResponseHeaders(codigo, bytes.size.toLong())
        intercambio.responseBody.use { it.write(bytes) }
    }

    private fun falla(codigo: String, texto: String) =
        "<soap:Fault><faultcode>$codigo</faultcode><faultstring>${escapar(texto)}</faultstring></soap:Fault>"

    private fun aleatorio(bytes: Int) = Base64.getEncoder().encodeToString(ByteArray(bytes).also(azar::nextBytes))

    /** Un DER TLV (etiquetas de un byte, largo definido). */
    private class Tlv(val b: ByteArray, val etiqueta: Int, val desde: Int, val ini: Int, val fin: Int) {
        fun contenido() = b.copyOfRange(ini, fin)
        fun completo() = b.copyOfRange(desde, fin)
        fun hijos(): List<Tlv> = buildList {
            var p = ini
            while (p < fin) leer(b, p).also { add(it); p = it.fin }
        }

        companion object {
            fun leer(b: ByteArray, inicio: Int): Tlv {
                var p = inicio
                val etiqueta = b[p++].toInt() and 0xFF
                var largo = b[p++].toInt() and 0xFF
                if (largo and 0x80 != 0) {
                    val n = largo and 0x7F
                    largo = 0
                    repeat(n) { largo = (largo shl 8) or (b[p++].toInt() and 0xFF) }
                }
                return Tlv(b, etiqueta, inicio, p, p + largo)
            }
        }
    }

    companion object {
        private const val NS_FE = "http://ar.gov.afip.dif.FEV1/"
        private const val TOLERANCIA = 10 * 60 * 1000L
        private val TIPOS_C = setOf(11, 12, 13)
        private val NOTAS_CREDITO = setOf(3, 8, 13)
        private val ISO = DateTimeFormatter.ISO_OFFSET_DATE_TIME
        private val AAAAMMDD = DateTimeFormatter.ofPattern("yyyyMMdd")
        // OID 1.2.840.113549.1.7.2 y 1.2.840.113549.1.9.4 ya codificados.
        private val OID_DATOS_FIRMADOS = byteArrayOf(6, 9, 0x2A, 0x86.toByte(), 0x48, 0x86.toByte(), 0xF7.toByte(), 0x0D, 1, 7, 2)
        private val OID_RESUMEN = byteArrayOf(6, 9, 0x2A, 0x86.toByte(), 0x48, 0x86.toByte(), 0xF7.toByte(), 0x0D, 1, 9, 4)

        private fun leer(bytes: ByteArray): Document = DocumentBuilderFactory.newInstance()
            .apply { isNamespaceAware = true }.newDocumentBuilder().parse(ByteArrayInputStream(bytes))

        private fun elementos(en: Any, nombre: String): List<Element> {
            val lista = when (en) {
                is Document -> en.getElementsByTagNameNS("*", nombre)
                is Element -> en.getElementsByTagNameNS("*", nombre)
                else -> return emptyList()
            }
            return (0 until lista.length).map { lista.item(it) as Element }
        }

        private fun primero(en: Any, nombre: String) = elementos(en, nombre).firstOrNull()
        private fun texto(en: Any, nombre: String) = primero(en, nombre)?.textContent?.trim()
        private fun hijos(e: Element) = (0 until e.childNodes.length).map { e.childNodes.item(it) }.filterIsInstance<Element>()

        private fun escapar(t: String) = t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

        private fun cuitDe(certificado: X509Certificate): String? =
            Regex("CUIT\\s*(\\d{11})").find(
                certificado.subjectX500Principal.getName(X500Principal.RFC2253, mapOf("2.5.4.5" to "SERIALNUMBER")),
            )?.groupValues?.get(1)

        /** Para una corrida a mano: `ServidorArca [puerto]`; escribe la URL a usar. */
        @JvmStatic
        fun main(args: Array<String>) {
            val servidor = ServidorArca(args.firstOrNull()?.toInt() ?: 0)
            println("beltafen.arca.url=${servidor.url}")
        }
    }
}
