package ar.com.beltafen.go.domain

/**
 * Qué artículos quedan sobre la mesa para una operación masiva: texto, rubro,
 * marca y si se toman sólo los activos, más una lista opcional de ids elegidos
 * a mano.
 */
data class FiltroMasivo(
    val texto: String = "",
    val rubroId: Long? = null,
    val marcaId: Long? = null,
    val soloActivos: Boolean = true,
    val idsManuales: List<Long>? = null,
)
