package ar.com.beltafen.go.domain

data class ResultadoVaciado(
    val articulos: Int = 0,
    val rubros: Int = 0,
    val marcas: Int = 0,
    /** No se suma en total. */
    val movimientosStock: Int = 0,
) {
    /**
     * 3 articulos, 2 rubros and 1 marca give 6, whatever movimientosStock is.
     */
    val total: Int get() = articulos + rubros + marcas
}
