package ar.com.beltafen.go.data.db

/** Agregado de lo vendido de un artículo: cantidad, importe y costo. */
data class ArticuloVendido(
    val articuloId: Long,
    val codigo: String,
    val descripcion: String,
    val cantidad: Double,
    val importeCent: Long,
    val costoCent: Long
)
