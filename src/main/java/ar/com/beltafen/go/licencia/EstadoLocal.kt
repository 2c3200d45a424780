/*
 * Holds the app's locally kept licence state and converts it to and from a JSON string. `aJson`
 * writes each field under a short key, and `desdeJson` reads those same keys back. Missing keys
 * fall back to the constructor defaults, so a partial saved text still yields a usable state.
 */
package ar.com.beltafen.go.licencia

import org.json.JSONObject

data class EstadoLocal(
    val deviceId: String = "",
    val estado: EstadoLicencia = EstadoLicencia.SIN_REGISTRAR,
    val licenciaId: String = "",
    val codigoInstalacion: String = "",
    val mensaje: String = "",
    val cliente: String = "",
    val maxDiasOffline: Int = 15,
    val horasEntreConsultas: Int = 6,
    val ultimaValidacionMs: Long = 0,
    val relojMaximoMs: Long = 0,
    val versionMinima: String = "",
    val versionUltima: String = "",
    val urlDescarga: String = "",
    val huellaServidor: String = "",
    val acusesPendientes: List<Long> = emptyList(),
) {
    fun aJson(): String = JSONObject().apply {
        put("device_id", deviceId)
        // Stored by enum name, so renaming a constant makes previously saved states read back as
        // SIN_REGISTRAR.
        put("estado", estado.name)
        put("licencia_id", licenciaId)
        put("codigo", codigoInstalacion)
        put("mensaje", mensaje)
        put("cliente", cliente)
        put("max_offline", maxDiasOffline)
        put("horas", horasEntreConsultas)
        put("ultima_validacion", ultimaValidacionMs)
        put("reloj_maximo", relojMaximoMs)
        put("version_minima", versionMinima)
        put("version_ultima", versionUltima)
        put("url_descarga", urlDescarga)
        put("huella", huellaServidor)
        // Written as one comma-joined string rather than a JSON array; `desdeJson` splits it back.
        put(
            "acuses",
            acusesPendientes.joinToString(","),
        )
    }.toString()

    companion object {
        // Returns null only when `texto` is not a parsable JSON object. A missing key gives "" for
        // strings and 0 for the timestamps, and 15 and 6 for the two counts.
        fun desdeJson(texto: String): EstadoLocal? = runCatching {
            val json = JSONObject(texto)
            // An empty list was saved as "", which splits to [""]; `toLongOrNull` drops it, so the
            // list comes back empty. "3,x,7" reads as [3, 7].
            val acuses = json.optString("acuses")
                .split(",").mapNotNull { it.trim().toLongOrNull() }
            // An unknown or missing estado name becomes SIN_REGISTRAR instead of failing the whole
            // parse.
            EstadoLocal(
                deviceId = json.optString("device_id"),
                estado = runCatching { EstadoLicencia.valueOf(json.optString("estado")) }
                    .getOrDefault(EstadoLicencia.SIN_REGISTRAR),
                licenciaId = json.optString("licencia_id"),
                codigoInstalacion = json.optString("codigo"),
                mensaje = json.optString("mensaje"),
                cliente = json.optString("cliente"),
                maxDiasOffline = json.optInt("max_offline", 15),
                horasEntreConsultas = json.optInt("horas", 6),
                ultimaValidacionMs = json.optLong("ultima_validacion"),
                relojMaximoMs = json.optLong("reloj_maximo"),
                versionMinima = json.optString("version_minima"),
                versionUltima = json.optString("version_ultima"),
                urlDescarga = json.optString("url_descarga"),
                huellaServidor = json.optString("huella"),
                acusesPendientes = acuses,
            )
        }.getOrNull()
    }
}
