package ar.com.beltafen.go.domain.fiscal

/** Estado de los tres componentes del servicio. */
data class EstadoServicio(
    val aplicacion: String,
    val base: String,
    val autenticacion: String,
) {
    /**
     * True only when all three components report OK, in any letter case.
     */
    val todoBien: Boolean
        get() = listOf(aplicacion, base, autenticacion).all { it.equals("OK", ignoreCase = true) }
}
