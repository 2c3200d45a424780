package ar.com.beltafen.go.domain

import ar.com.beltafen.go.data.db.entity.AlicuotaIva

/** Datos de un artículo. Montos en centavos. */
data class DatosArticulo(
    val id: Long = 0,
    val codigo: String,
    val codigoBarras: String?,
    val descripcion: String,
    val rubroId: Long?,
    val marcaId: Long? = null,
    val costoCent: Long,
    val margen: Double,
    val precioCent: Long,
    val stock: Double,
    val stockMinimo: Double,
    val unidad: String = "UN",
    val iva: AlicuotaIva = AlicuotaIva.PREDETERMINADA,
    val activo: Boolean = true
)
