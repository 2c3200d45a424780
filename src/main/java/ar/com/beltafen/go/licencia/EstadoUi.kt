package ar.com.beltafen.go.licencia

import kotlin.ranges.coerceAtLeast

/**
 * Estado que se expone a la interfaz de usuario. Incluye el estado local y
 * lo que hace falta para mostrar motivos y avisos.
 */
data class EstadoUi(
    val listo: Boolean = false,
    val sincronizando: Boolean = false,
    val local: EstadoLocal = EstadoLocal(),
    val puedeUsar: Boolean = false,
    val motivo: MotivoCorte = MotivoCorte.SIN_REGISTRAR,
    val codigoInstalacion: String = "",
    val avisos: List<AvisoRemoto> = emptyList(),
    val ultimoError: String = "",
    val huboRespuesta: Boolean = false,
    /** Hay una demo activa y vigente. */
    val enDemo: Boolean = false,
    /** Se puede iniciar una demo. */
    val puedeIniciarDemo: Boolean = false,
    /** Días que le quedan a la demo activa. */
    val diasDemoRestantes: Int = 0,
) {
    /**
     * Whole days since the last validation, rounded down: 36 hours gives 1. Never-validated (zero
     * or negative timestamp) gives 0, and a clock set back is clamped to 0. Recomputed on every
     * read.
     */
    val diasSinValidar: Int
        get() = if (local.ultimaValidacionMs <= 0) 0
        else (((System.currentTimeMillis() - local.ultimaValidacionMs) / 86_400_000L).toInt()
            .coerceAtLeast(0))
}
