package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource
import java.io.StringReader

/**
 * Transporte SOAP 1.1 sobre HttpURLConnection para los servicios de ARCA, y las
 * ayudas para leer el XML que devuelven (los elementos se buscan por nombre local,
 * sin importar el espacio de nombres).
 */
object SoapCliente {

    private const val TIEMPO_MAXIMO = 30_000

    /**
     * Manda [cuerpo] dentro de un sobre SOAP 1.1 a [url] con la acción [accion].
     * Devuelve el documento de la respuesta; un Fault se devuelve como error con su texto.
     */
    suspend fun invocar(url: String, accion: String, cuerpo: String): Resultado<Document> =
        withContext(Dispatchers.IO) {
            val sobre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body>$cuerpo</soap:Body></soap:Envelope>"
            val respuesta = try {
                val conexion = URL(url).openConnection() as HttpURLConnection
                try {
                    conexion.requestMethod = "POST"
                    conexion.doOutput = true
                    conexion.connectTimeout = TIEMPO_MAXIMO
                    conexion.readTimeout = TIEMPO_MAXIMO
                    conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8")
                    conexion.setRequestProperty("SOAPAction", "\"$accion\"")
                    conexion.outputStream.use { it.write(sobre.toByteArray(Charsets.UTF_8)) }
                    val codigo = conexion.responseCode
                    val bytes = (if (codigo in 200..299) conexion.inputStream else conexion.errorStream)
                        ?.use { it.readBytes() } ?: ByteArray(0)
                    codigo to bytes
                } finally {
                    conexion.disconnect()
                }
            } catch (e: Exception) {
                return@withContext error(
                    "No se pudo conectar con ARCA. Revisá la conexión a internet. (${e.message ?: e.javaClass.simpleName})"
                )
            }
            val (codigo, bytes) = respuesta
            val doc = runCatching { parsear(InputSource(ByteArrayInputStream(bytes))) }.getOrNull()
            val falla = doc?.let { primerElemento(it, "Fault") }
            when {
                falla != null -> error(
                    primerTexto(falla, "faultstring") ?: primerTexto(falla, "faultcode") ?: "ARCA devolvió un error."
                )
                codigo !in 200..299 -> error("ARCA respondió con un error HTTP $codigo.")
                doc == null -> error("ARCA devolvió una respuesta que no se puede leer.")
                else -> ok(doc)
            }
        }

    /** El texto del primer elemento [etiqueta] dentro de [nodo], o null si no hay. */
    fun primerTexto(nodo: Node, etiqueta: String): String? = primerElemento(nodo, etiqueta)?.textContent

    /** El primer elemento [etiqueta] dentro de [nodo], o null si no hay. */
    fun primerElemento(nodo: Node, etiqueta: String): Element? = elementos(nodo, etiqueta).firstOrNull()

    /** Todos los elementos [etiqueta] dentro de [nodo], en orden de documento. */
    fun elementos(nodo: Node, etiqueta: String): List<Element> {
        val lista = when (nodo) {
            is Document -> nodo.getElementsByTagNameNS("*", etiqueta)
            is Element -> nodo.getElementsByTagNameNS("*", etiqueta)
            else -> return emptyList()
        }
        return (0 until lista.length).map { lista.item(it) as Element }
    }

    /** Lee un texto XML (p. ej. el TA que viene escapado dentro de la respuesta). */
    fun leerXml(texto: String): Document = parsear(InputSource(StringReader(texto.trim())))

    /** Escapa un texto para ponerlo dentro de un elemento XML. */
    fun escapar(texto: String): String = buildString(texto.length) {
        texto.forEach { c ->
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\'' -> append("&apos;")
                else -> append(c)
            }
        }
    }

    private fun parsear(fuente: InputSource): Document =
        DocumentBuilderFactory.newInstance()
            .apply { isNamespaceAware = true }
            .newDocumentBuilder()
            .parse(fuente)
}
