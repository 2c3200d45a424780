package ar.com.beltafen.go.data.db

/** Movimiento de stock para exportar. */
data class StockExportable(
    val fecha: Long,
    val tipo: String,
    val codigo: String,
    val descripcion: String,
    val cantidad: Double,
    val stockAnterior: Double,
    val stockPosterior: Double,
    val comprobanteNumero: String?,
    val observacion: String?
)
