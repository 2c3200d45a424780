package ar.com.beltafen.go.data.db.entity

/** Ítem (artículo y cantidad) de una transferencia entre depósitos. */
data class TransferenciaItem(
    val id: Long = 0,
    val transferenciaId: Long,
    val articuloId: Long,
    val codigo: String,
    val descripcion: String,
    val cantidad: Double
)
