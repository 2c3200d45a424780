package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Lo que se vende. Todos los importes en centavos.
 */
@Entity(
    tableName = "articulos",
    indices = [
        Index(value = ["codigo"], unique = true),
        Index(value = ["codigoBarras"], unique = true),
        Index(value = ["descripcionBusqueda"])
    ]
)
/**
 * codigoBarras is unique but nullable. SQLite allows many NULLs in a unique index, so articles
 * without a barcode don't clash.
 */
data class Articulo(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val codigo: String,
    val codigoBarras: String? = null,
    val descripcion: String,
    val rubroId: Long? = null,
    val marcaId: Long? = null,
    /** Precio de compra, en centavos. */
    val costoCent: Long = 0,
    /** Porcentaje de lucro sobre el costo. */
    val margen: Double = 0.0,
    val precioCent: Long = 0,
    val stock: Double = 0.0,
    val stockMinimo: Double = 0.0,
    /** UN, KG, LT, MT, etc. */
    val unidad: String = "UN",
    /** Nombre del enum [AlicuotaIva]. */
    val ivaTipo: String = AlicuotaIva.PREDETERMINADA.name,
    val activo: Boolean = true,
    /** Texto normalizado para búsqueda. */
    val busqueda: String = "",
    /** Descripción normalizada para búsqueda, aparte de [busqueda]. */
    val descripcionBusqueda: String = "",
    val creadoEn: Long = 0,
    val actualizadoEn: Long = 0
) {
    /**
     * Never fails: an unknown or renamed ivaTipo reads as 21 %.
     */
    val iva: AlicuotaIva get() = AlicuotaIva.de(ivaTipo)
}
