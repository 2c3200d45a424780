package ar.com.beltafen.go.data.db

/** Venta para exportar. [medios] resume sus medios de pago. */
data class VentaExportable(
    val numero: String,
    val fecha: Long,
    val clienteNombre: String,
    val cantidadItems: Int,
    val totalCent: Long,
    val costoCent: Long,
    val estado: String,
    val observaciones: String?,
    val medios: String?
)
