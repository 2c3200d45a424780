package ar.com.beltafen.go.domain

/**
 * Una fila del catálogo ya leída de la planilla: código del artículo, su
 * descripción, marca y rubro, cada uno con su clave, y el código de barras.
 * Es el insumo de `ImportacionService`.
 */
internal data class FilaCatalogo(
    val codigo: String,
    val claveCodigo: String,
    val descripcion: String,
    val marca: String?,
    val claveMarca: String,
    val rubro: String?,
    val claveRubro: String,
    val codigoBarras: String?,
)
