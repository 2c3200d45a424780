package ar.com.beltafen.go.domain

/**
 * Filtros aplicados sobre la consulta de existencias.
 *
 * @property texto   búsqueda libre.
 * @property rubroId filtra por rubro; `null` no aplica el filtro.
 * @property marcaId filtra por marca; `null` no aplica el filtro.
 * @property estado  condición del stock.
 * @property orden   criterio de ordenamiento del listado.
 */
data class FiltroExistencias(
    val texto: String = "",
    val rubroId: Long? = null,
    val marcaId: Long? = null,
    val estado: EstadoExistencia = EstadoExistencia.TODOS,
    val orden: OrdenExistencias = OrdenExistencias.DESCRIPCION,
) {
    /** `true` si hay al menos un criterio aplicado. */
    val tieneFiltros: Boolean
        get() = texto.isNotBlank() ||
            rubroId != null ||
            marcaId != null ||
            estado != EstadoExistencia.TODOS

    /**
     * Zero is still a non-null id, so tieneFiltros reports a filter if rubroId or marcaId holds
     * this value. Only null leaves those filters off.
     */
    companion object {
        const val SIN_ASIGNAR: Long = 0L
    }
}
