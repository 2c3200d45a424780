package ar.com.beltafen.go.domain

/**
 * Qué tablas se piden vaciar.
 */
data class PedidoVaciado(
    val articulos: Boolean = false,
    val rubros: Boolean = false,
    val marcas: Boolean = false,
) {
    /**
     * True when no table is selected, so nothing is to be emptied.
     */
    val vacio: Boolean get() = !articulos && !rubros && !marcas
}
