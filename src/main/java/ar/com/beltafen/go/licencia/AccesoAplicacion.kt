/*
 * Holds the app's access state: usable only when motivo is NINGUNO, and remaining demo
 * milliseconds round up to whole days (1 ms gives 1).
 */
package ar.com.beltafen.go.licencia

data class AccesoAplicacion(
    val motivo: MotivoCorte,
    val enDemo: Boolean = false,
    val puedeIniciarDemo: Boolean = false,
    val demoRestanteMs: Long = 0L,
) {
    val puedeUsar: Boolean get() = motivo == MotivoCorte.NINGUNO
    val diasDemoRestantes: Int get() = ((demoRestanteMs + 86_399_999L) / 86_400_000L).toInt()
}
