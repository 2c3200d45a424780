package ar.com.beltafen.go.data.db

/**
 * Resultado de "ventas por rubro": cantidad vendida, importe y costo
 * (en centavos) agrupados por el nombre del [rubro].
 */
data class VentaPorRubro(
    val rubro: String,
    val cantidad: Double,
    val importeCent: Long,
    val costoCent: Long,
)
