package ar.com.beltafen.go.data.db.entity

// =========================================================
// Stock de artículos por depósito
// =========================================================

/** Movimiento de stock de un artículo en un depósito. */
data class StockMovimiento(
    val id: Long = 0,
    val articuloId: Long,
    val depositoId: Long,
    val fecha: Long,
    val dia: String,
    val tipo: String,
    val cantidad: Double,
    val stockAnterior: Double,
    val stockPosterior: Double,
    val comprobanteTipo: String? = null,
    val comprobanteNumero: String? = null,
    val referenciaId: Long? = null,
    val observacion: String? = null
)
