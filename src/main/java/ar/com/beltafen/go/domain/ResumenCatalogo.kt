package ar.com.beltafen.go.domain

/** Cuántos datos cargó (o tiene) un negocio en el catálogo. */
data class ResumenCatalogo(
    val articulos: Int = 0,
    val rubros: Int = 0,
    val marcas: Int = 0,
    /** Grupos que ningún artículo usa. */
    val rubrosSinUso: Int = 0,
    val marcasSinUso: Int = 0,
    val movimientosStock: Int = 0
) {
    /**
     * Stock movements alone don't count; only articles, rubros or marcas do.
     */
    val hayAlgo: Boolean get() = articulos > 0 || rubros > 0 || marcas > 0
    val haySobrantes: Boolean get() = rubrosSinUso > 0 || marcasSinUso > 0
}
