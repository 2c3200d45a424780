package ar.com.beltafen.go.domain

/** Resultado de una importación, para que el usuario vea qué se hizo. */
data class ResumenImportacion(
    val filasLeidas: Int = 0,
    val nuevos: Int = 0,
    val actualizados: Int = 0,
    val rubrosNuevos: Int = 0,
    val marcasNuevas: Int = 0,
    val sinCodigoBarras: Int = 0,
    /** Códigos de barras que ya eran de otro artículo. */
    val barrasEnConflicto: Int = 0,
    val descartadas: Int = 0,
    val avisos: List<String> = emptyList()
) {
    /**
     * Counts only saved rows: 3 nuevos plus 2 actualizados give 5; descartadas are excluded.
     */
    val total: Int get() = nuevos + actualizados
}
