package ar.com.beltafen.go.domain

/** Impacto puntual sobre un artículo, para mostrarle al usuario antes de aplicar. */
data class VistaPreviaArticulo(
    val descripcion: String,
    val costoAnteriorCent: Long,
    val costoNuevoCent: Long,
    val margenAnterior: Double,
    val margenNuevo: Double,
    val precioAnteriorCent: Long,
    val precioNuevoCent: Long,
)
