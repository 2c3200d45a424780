package ar.com.beltafen.go.domain.fiscal

import android.content.Context
import android.util.Base64
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.licencia.AlmacenSeguro
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * La puerta de entrada a ARCA: convierte el certificado en un *ticket de
 * acceso* (TA) y guarda ese ticket para no pedirlo a cada rato.
 *
 * El flujo:
 *   1. Se arma un pedido de acceso (qué servicio, hasta cuándo).
 *   2. Ese pedido se firma con el certificado.
 *   3. Se manda a ARCA por SOAP.
 *   4. ARCA devuelve un TA (token + firma). Con él se piden comprobantes.
 */
class WsaaCliente(contexto: Context) {

    /**
     * The application context keeps the store from holding onto a shorter-lived context.
     */
    private val secretos = AlmacenSeguro(contexto.applicationContext, ARCHIVO_PREFS, ALIAS_CLAVE)

    /**
     * El TA con el que se firman los comprobantes. Pide uno nuevo a ARCA si no
     * hay uno guardado vigente.
     */
    suspend fun ticket(
        ambiente: AmbienteArca,
        credencial: CredencialFiscal,
        forzar: Boolean = false,
    ): Resultado<TicketAcceso> {
        // 1. ¿Hay uno todavía válido? No le pedimos otro a ARCA sin necesidad.
        if (!forzar) {
            val guardado = guardado(ambiente)
            if (guardado != null && guardado.vigente()) {
                return ok(guardado)
            }
        }

        // 2. Si el certificado ya venció no vale la pena ni intentar.
        val ahora = System.currentTimeMillis()
        val datos = credencial.datos
        // Validity is judged against the device clock, not ARCA's.
        if (datos.vencido(ahora)) {
            return error(
                "El certificado venció el ${fechaCorta(datos.hastaMillis)}. " +
                    "Hay que generar uno nuevo en ARCA.",
            )
        }
        if (datos.aunNoVigente(ahora)) {
            return error(
                "El certificado todavía no está vigente: empieza el " +
                    "${fechaCorta(datos.desdeMillis)}.",
            )
        }

        // 3. Arma y firma el pedido de acceso.
        val pedido = pedidoDeAcceso(ahora)
        // The same instant is used for the request window and the signature.
        val firma = runCatching {
            Base64.encodeToString(
                FirmaCms.firmar(
                    pedido.toByteArray(Charsets.UTF_8),
                    credencial.certificado,
                    credencial.clave,
                    ahora,
                ),
                Base64.NO_WRAP,
            )
        }.getOrElse {
            return error("No se pudo firmar el pedido de acceso: ${it.message ?: "error de la clave"}")
        }

        // 4. Lo manda a ARCA por SOAP.
        val cuerpo = "<loginCms xmlns=\"http://wsaa.view.sua.dvadac.desein.afip.gov\">" +
            "<in0>${SoapCliente.escapar(firma)}</in0>" +
            "</loginCms>"
        return when (val respuesta = SoapCliente.invocar(ambiente.wsaa, "", cuerpo)) {
            is Resultado.Error -> error(traducir(respuesta.mensaje))
            is Resultado.Ok -> {
                // ARCA devuelve el TA adentro de <loginCmsReturn>, escapado.
                val textoTa = SoapCliente.primerTexto(respuesta.valor, "loginCmsReturn")
                    ?: return error("ARCA no devolvió el ticket de acceso.")
                // An exception while parsing or saving ends as the generic read error below. The
                // incomplete-ticket check returns from ticket() directly, with its own message.
                runCatching {
                    val xml = SoapCliente.leerXml(textoTa)
                    val token = SoapCliente.primerTexto(xml, "token")
                    val firmaTa = SoapCliente.primerTexto(xml, "sign")
                    val caducaTexto = SoapCliente.primerTexto(xml, "expirationTime")
                    if (token == null || firmaTa == null) return error("ARCA devolvió un ticket incompleto.")
                    val nuevo = TicketAcceso(
                        token = token,
                        firma = firmaTa,
                        // Si ARCA no informa una caducidad legible, se suponen 12 horas.
                        expiraMillis = caducaTexto?.let { momento(it) }
                            ?: (ahora + DURACION_SUPUESTA),
                    )
                    // The ticket is stored before it is returned. If storage throws, the caller
                    // gets the read error instead of the ticket.
                    recordar(ambiente, nuevo)
                    ok(nuevo)
                }.getOrDefault(error("No se pudo leer el ticket de acceso de ARCA."))
            }
        }
    }

    /** Olvida el TA guardado. */
    fun olvidar(ambiente: AmbienteArca) {
        secretos.borrar(clave(ambiente))
    }

    /** El TA guardado, sin importar si está vigente: lo decide quien llama. */
    fun guardado(ambiente: AmbienteArca): TicketAcceso? {
        val texto = secretos.leer(clave(ambiente)) ?: return null
        val partes = texto.split(SEPARADOR)
        // Any stored text that does not split into exactly token, sign and expiry counts as no
        // ticket. The next call then requests a fresh one.
        if (partes.size != 3) return null
        val expira = partes[2].toLongOrNull() ?: return null
        return TicketAcceso(partes[0], partes[1], expira)
    }

    private fun recordar(ambiente: AmbienteArca, acceso: TicketAcceso) {
        secretos.guardar(
            clave(ambiente),
            listOf(acceso.token, acceso.firma, acceso.expiraMillis.toString()).joinToString(SEPARADOR),
        )
    }

    /** El cuadradito XML del pedido de acceso (formato fijo que exige ARCA). */
    internal fun pedidoDeAcceso(ahoraMillis: Long): String {
        // The window is centered on the current instant. For example, at 12:00 local time,
        // generationTime is 11:50 and expirationTime is 12:10, each carrying the device's UTC
        // offset.
        val desde = momentoIso(ahoraMillis - VENTANA_MILLIS)
        val hasta = momentoIso(ahoraMillis + VENTANA_MILLIS)
        // The id is in whole seconds, so two requests built within the same second share one
        // uniqueId.
        val uniqueId = ahoraMillis / 1000
        return """<?xml version="1.0" encoding="UTF-8"?>
<loginTicketRequest version="1.0">
<header>
<uniqueId>$uniqueId</uniqueId>
<generationTime>$desde</generationTime>
<expirationTime>$hasta</expirationTime>
</header>
<service>wsfe</service>
</loginTicketRequest>"""
    }

    /** ARCA devuelve errores un poco crípticos: los traducimos a algo humano. */
    private fun traducir(mensaje: String): String = when {
        // Matching is by case-insensitive substring. Unmatched messages pass through untranslated.
        mensaje.contains("ya posee un TA valido", ignoreCase = true) ->
            "ARCA dice que ya hay un acceso vigente. Esperá unos minutos y volvé a probar."
        mensaje.contains("Computador no autorizado", ignoreCase = true) ->
            "ARCA no reconoce este certificado. Revisá que esté asociado al servicio " +
                "«Facturación Electrónica» en el portal de ARCA."
        mensaje.contains("CN no autorizado", ignoreCase = true) ->
            "El certificado no está habilitado para facturar. " +
                "Hay que darle acceso al servicio en el portal de ARCA."
        else -> mensaje
    }

    private companion object {
        const val ARCHIVO_PREFS = "beltafen_go_fiscal_ta"
        const val ALIAS_CLAVE = "beltafen_go_fiscal_ta_v1"
        /**
         * The control character is assumed never to appear in a token or sign. If it did, the
         * split would give more than three parts and the stored ticket would be ignored.
         */
        const val SEPARADOR = "\u0001"

        /** Caducidad que se supone cuando ARCA no la informa: 12 horas. */
        const val DURACION_SUPUESTA = 12 * 60 * 60 * 1000L

        /** Margen alrededor de la hora actual en el pedido de acceso. */
        const val VENTANA_MILLIS = 10 * 60 * 1000L

        /**
         * One key per environment keeps test and production tickets from overwriting each other.
         */
        fun clave(ambiente: AmbienteArca) = "ta_${ambiente.name}"

        fun momentoIso(millis: Long): String =
            OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))

        /**
         * The text must include an offset. Anything unparseable gives null, and the ticket falls
         * back to the assumed 12-hour lifetime.
         */
        fun momento(iso: String): Long? =
            runCatching { OffsetDateTime.parse(iso).toInstant().toEpochMilli() }.getOrNull()

        fun fechaCorta(millis: Long) = Fechas.visible(millis)
    }
}
