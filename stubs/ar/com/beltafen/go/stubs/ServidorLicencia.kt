// Stand-in del Centro de Soporte (servidor de licencias; no es parte de la app): un servidor HTTP
// chico en 127.0.0.1 que contesta register, check y ack como los lee licencia/ClienteSoporte, y
// siempre rechaza: ok=false con un error, nunca una licencia activa. La app lo usa con
// -Dbeltafen.licencia.url=<url> (LicenciaService). Sólo usa el JDK.
package ar.com.beltafen.go.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ServidorLicencia(puerto: Int = 0) : AutoCloseable {

    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", puerto), 0)

    /** Acciones recibidas, en orden (register, check, ack...). */
    val acciones: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Valor para la propiedad beltafen.licencia.url. */
    val url: String get() = "http://127.0.0.1:${servidor.address.port}/api/app_go.php"

    init {
        servidor.createContext("/") { intercambio ->
            try {
                val cuerpo = intercambio.requestBody.readBytes().toString(Charsets.UTF_8)
                val accion = Regex("\"accion\"\\s*:\\s*\"([^\"]*)\"").find(cuerpo)?.groupValues?.get(1) ?: ""
                acciones.add(accion)
                val (error, mensaje) = when (accion) {
                    "register", "check" -> "DISPOSITIVO_NO_HABILITADO" to
                        "Este servidor de prueba no habilita dispositivos."
                    "ack" -> "AVISO_INVALIDO" to "Aviso desconocido."
                    else -> "ACCION_INVALIDA" to "Acción desconocida."
                }
                val respuesta = "{\"ok\":false,\"error\":\"$error\",\"message\":\"$mensaje\"," +
                    "\"server_epoch\":${System.currentTimeMillis() / 1000}}"
                val bytes = respuesta.toByteArray(Charsets.UTF_8)
                intercambio.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                intercambio.sendResponseHeaders(200, bytes.size.toLong())
                intercambio.responseBody.use { it.write(bytes) }
            } finally {
                intercambio.close()
            }
        }
        servidor.start()
    }

    override fun close() = servidor.stop(0)

    companion object {
        /**
         * Arranca el stand-in y apunta la app a él (antes de que se cree la Application).
         */
        fun iniciarParaLaApp(): ServidorLicencia =
            ServidorLicencia().also { System.setProperty("beltafen.licencia.url", it.url) }
    }
}
