/*
 * Flat article row for export: rubro and marca appear by name, prices and cost are in whole cents,
 * and stock is fractional.
 */
package ar.com.beltafen.go.data.db

data class ArticuloExportable(
    val codigo: String,
    val codigoBarras: String?,
    val descripcion: String,
    val rubroNombre: String?,
    val marcaNombre: String?,
    val costoCent: Long,
    val margen: Double,
    val precioCent: Long,
    val stock: Double,
    val stockMinimo: Double,
    val ivaTipo: String,
    val activo: Boolean,
    val actualizadoEn: Long
)
