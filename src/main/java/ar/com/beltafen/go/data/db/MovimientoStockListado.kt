package ar.com.beltafen.go.data.db

/** Movimiento de stock con el código y la descripción del artículo. */
data class MovimientoStockListado(
    val id: Long, val fecha: Long, val tipo: String,
    val cantidad: Double, val stockPosterior: Double,
    val observacion: String?, val comprobanteNumero: String?,
    val codigo: String, val descripcion: String
)
