package ar.com.beltafen.go.licencia

/**
 * Estado de la licencia de esta máquina, normalizado desde el valor que manda la API.
 */
enum class EstadoLicencia {
    /** Sin registrar, o estado que no se reconoce. */
    SIN_REGISTRAR,

    PENDIENTE,

    ACTIVO,

    BLOQUEADO,

    RECHAZADO,

    REEMPLAZADO,

    VENCIDO,

    SUSPENDIDO;

    companion object {
        /**
         * Valor que manda la API, insensible a mayúsculas.
         * Nulo o algún valor no reconocido → [SIN_REGISTRAR].
         */
        fun desdeApi(valor: String?): EstadoLicencia {
            // Trimming and uppercasing first lets " active " map to ACTIVO. A null value skips
            // both calls and, like any unlisted text, falls through to SIN_REGISTRAR.
            return when (valor?.trim()?.uppercase()) {
                "PENDING" -> PENDIENTE
                "ACTIVE" -> ACTIVO
                "BLOCKED" -> BLOQUEADO
                "EXPIRED" -> VENCIDO
                "REJECTED" -> RECHAZADO
                "REPLACED" -> REEMPLAZADO
                "SUSPENDED" -> SUSPENDIDO
                else -> SIN_REGISTRAR
            }
        }
    }
}
