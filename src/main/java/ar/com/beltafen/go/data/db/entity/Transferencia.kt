package ar.com.beltafen.go.data.db.entity

/** Transferencia de mercadería entre dos depósitos. */
data class Transferencia(
    val id: Long = 0,
    val numero: String,
    val fecha: Long,
    val dia: String,
    val depositoOrigenId: Long,
    val depositoDestinoId: Long,
    val origenNombre: String,
    val destinoNombre: String,
    val cantidadItems: Int = 0,
    val observaciones: String? = null,
    val estado: String = "CONFIRMADA"
)
