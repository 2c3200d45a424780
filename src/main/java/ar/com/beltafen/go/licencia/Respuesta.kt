/*
 * Models the outcome of a server call as exactly one of three cases: a JSON success, an API error,
 * or no response.
 */
package ar.com.beltafen.go.licencia

import org.json.JSONObject

/**
 * Resultado de una llamada al servidor.
 */
sealed class Respuesta {
    data class Exito(val json: JSONObject) : Respuesta()
    /**
     * Unlike the other two cases, an API error keeps the HTTP status and the server's epoch beside
     * its code and message.
     */
    data class ErrorApi(
        val codigo: String,
        val mensaje: String,
        val servidorEpoch: Long,
        val http: Int
    ) : Respuesta()
    data class SinRespuesta(val detalle: String) : Respuesta()
}
