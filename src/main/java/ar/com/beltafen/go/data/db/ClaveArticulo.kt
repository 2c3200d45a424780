package ar.com.beltafen.go.data.db

/**
 * Par ligero (id + claves) de un artículo, sin la descripción.
 */
data class ClaveArticulo(
    val id: Long,
    val codigo: String,
    val codigoBarras: String?
)
