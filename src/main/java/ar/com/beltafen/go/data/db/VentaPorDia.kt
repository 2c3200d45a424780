package ar.com.beltafen.go.data.db

/** Total vendido en un día, en centavos y con su cantidad de operaciones. */
data class VentaPorDia(
    val dia: String,
    val totalCent: Long,
    val operaciones: Int,
)
