package ar.com.beltafen.go.licencia

/**
 * Estado de una actualización de la app.
 * Quieto: sin actualización en curso. Descargando: progreso de la descarga.
 * Listo: actualización lista, con su versión. Fallo: la actualización no se pudo completar.
 */
sealed class EstadoActualizacion {
    /**
     * Quieto is a single shared object, so every idle state is the same instance and compares
     * equal with ==.
     */
    object Quieto : EstadoActualizacion()
    /**
     * @param progreso puede ser null si no se conoce el avance.
     */
    data class Descargando(val progreso: Float?, val bajados: Long, val total: Long) : EstadoActualizacion()
    /**
     * `version` es la versión que quedó lista.
     */
    data class Listo(val version: String) : EstadoActualizacion()
    /**
     * @param ofrecerNavegador true cuando conviene ofrecer al usuario seguir desde el navegador.
     */
    data class Fallo(val mensaje: String, val ofrecerNavegador: Boolean) : EstadoActualizacion()
}
