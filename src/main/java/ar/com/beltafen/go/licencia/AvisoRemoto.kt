/*
 * Builds a remote notice from a JSON object, filling defaults for missing fields and reducing the
 * "modo" text to a single mandatory flag.
 */
package ar.com.beltafen.go.licencia

import org.json.JSONObject

data class AvisoRemoto(
    val id: Long,
    val titulo: String,
    val mensaje: String,
    val tipo: String,
    val prioridad: Int,
    val obligatorio: Boolean,
    val fecha: String,
) {
    companion object {
        fun desdeJson(json: JSONObject): AvisoRemoto {
            // A "modo" of "obligatorio" in any case sets obligatorio to true, and a missing "modo"
            // falls back to "NORMAL", giving false. A missing "tipo" becomes "INFORMATIVO" and a
            // missing "prioridad" becomes 1.
            return AvisoRemoto(
                id = json.optLong("id"),
                titulo = json.optString("titulo"),
                mensaje = json.optString("mensaje"),
                tipo = json.optString("tipo", "INFORMATIVO"),
                prioridad = json.optInt("prioridad", 1),
                obligatorio = json.optString("modo", "NORMAL").equals("OBLIGATORIO", ignoreCase = true),
                fecha = json.optString("fecha"),
            )
        }
    }
}
