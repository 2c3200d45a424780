package ar.com.beltafen.go.data.db

/**
 * Renglón vendido de un comprobante, con el rubro y la marca del artículo.
 */
data class RenglonVentaExportable(
    val numero: String, val fecha: Long,
    val clienteNombre: String,
    val codigo: String, val descripcion: String,
    val cantidad: Double, val precioUnitCent: Long, val costoUnitCent: Long,
    val importeCent: Long,
    val rubroNombre: String?, val marcaNombre: String?
)
