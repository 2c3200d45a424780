package ar.com.beltafen.go.licencia

import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Cliente HTTP mínimo del Centro de Soporte. Usa
 * [HttpURLConnection] (sin dependencias de red externas).
 */
class ClienteSoporte(
    private val url: String,
    private val versionApp: String,
) {
    /**
     * Envía los `campos` como un JSON plano y devuelve la respuesta del
     * portal ya decodificada. Cualquier excepción (sin red, timeout, HTTPS,
     * DNS, servidor caído) se devuelve como [Respuesta.SinRespuesta].
     */
    suspend fun enviar(campos: Map<String, Any?>): Respuesta = withContext(Dispatchers.IO) {
        if (url.isBlank()) {
            return@withContext Respuesta.SinRespuesta(
                "No hay dirección de servidor configurada.",
            )
        }
        var conexion: HttpURLConnection? = null
        try {
            val payloadJson = JSONObject().apply {
                campos.forEach { (clave, valor) -> if (valor != null) put(clave, valor) }
            }
            val bytes = payloadJson.toString().toByteArray(Charsets.UTF_8)

            conexion = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = TimeUnit.SECONDS.toMillis(12).toInt()
                readTimeout = TimeUnit.SECONDS.toMillis(20).toInt()
                doOutput = true
                useCaches = false
                instanceFollowRedirects = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "BeltafenGo/$versionApp (Android)")
                setFixedLengthStreamingMode(bytes.size)
            }

            conexion.outputStream.use { it.write(bytes) }

            val codigo = conexion.responseCode
            val flujo = if (codigo in 200..299) conexion.inputStream else conexion.errorStream
            val texto = flujo?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()

            if (texto.isBlank()) {
                return@withContext Respuesta.SinRespuesta(
                    "El servidor no devolvió nada (HTTP $codigo).",
                )
            }
            val json = try {
                JSONObject(texto)
            } catch (e: Exception) {
                return@withContext Respuesta.SinRespuesta(
                    "Respuesta inesperada del servidor (HTTP $codigo).",
                )
            }
            if (json.optBoolean("ok", false)) {
                Respuesta.Exito(json)
            } else {
                Respuesta.ErrorApi(
                    json.optString("error", "ERROR"),
                    json.optString("message"),
                    json.optLong("server_epoch"),
                    codigo,
                )
            }
        } catch (e: Exception) {
            val detalle = e.message.orEmpty().ifBlank { e.javaClass.simpleName }
            Respuesta.SinRespuesta("No se pudo contactar al Centro de Soporte. $detalle")
        } finally {
            // Un fallo al desconectar no debe tapar el resultado.
            runCatching { conexion?.disconnect() }
        }
    }

    companion object {
        /**
         * Verifica la firma digital de una respuesta del portal.
         *
         * Requiere los campos de firma en la raíz del JSON:
         *  - `signature`      (Base64 de la firma sobre `signed_payload`)
         *  - `server_key`     (Base64 de la clave pública X.509 del servidor)
         *  - `signed_payload` (los bytes EXACTOS que el servidor firmó)
         *
         * Si [huellaExigida] no está vacío, además se exige que el SHA-256 de la
         * clave pública coincida (anclaje de confianza).
         * Devuelve true SOLO si la firma es válida y, cuando se exige, la huella coincide.
         */
        fun firmaValida(json: JSONObject, huellaExigida: String): Boolean {
            val firmaB64 = json.optString("signature")
            val clavePubB64 = json.optString("server_key")
            val payload = json.optString("signed_payload")
            if (firmaB64.isBlank() || clavePubB64.isBlank() || payload.isBlank()) return false
            return try {
                val clavePubDer = Base64.decode(clavePubB64, Base64.NO_WRAP)
                // 1) Anclaje: la huella de la clave pública debe coincidir.
                if (huellaExigida.isNotBlank()) {
                    val huella = Identidad.hex(MessageDigest.getInstance("SHA-256").digest(clavePubDer))
                    if (!huella.equals(huellaExigida.trim(), ignoreCase = true)) return false
                }
                // 2) Verificar la firma sobre el payload exacto.
                val spec = X509EncodedKeySpec(clavePubDer)
                val clave: PublicKey = try {
                    KeyFactory.getInstance("EC").generatePublic(spec)
                } catch (e: Throwable) {
                    KeyFactory.getInstance("RSA").generatePublic(spec)
                }
                val algoritmo = when (clave.algorithm.uppercase()) {
                    "EC" -> "SHA256withECDSA"
                    "RSA" -> "SHA256withRSA"
                    else -> "SHA256withECDSA"
                }
                Signature.getInstance(algoritmo).run {
                    initVerify(clave)
                    update(payload.toByteArray(Charsets.UTF_8))
                    verify(Base64.decode(firmaB64, Base64.NO_WRAP))
                }
            } catch (e: Throwable) {
                false
            }
        }
    }
}
