/*
 * Room row for one line of a sale, linked to its Venta and to an Articulo, with money in cents and
 * a fractional cantidad.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a Venta also deletes its items through CASCADE, while RESTRICT refuses to delete an
 * Articulo that any item still references.
 */
@Entity(
    tableName = "venta_items",
    foreignKeys = [
        ForeignKey(
            entity = Venta::class,
            parentColumns = ["id"],
            childColumns = ["ventaId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Articulo::class,
            parentColumns = ["id"],
            childColumns = ["articuloId"],
            onDelete = ForeignKey.RESTRICT
        )
    ],
    indices = [Index("ventaId"), Index("articuloId")]
)
/**
 * ivaTipo holds the constant name of an AlicuotaIva entry, PREDETERMINADA unless set.
 */
data class VentaItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ventaId: Long,
    val nroRenglon: Int,
    val articuloId: Long,
    val codigo: String, // snapshot
    val descripcion: String, // snapshot
    val cantidad: Double,
    val precioUnitCent: Long,
    val costoUnitCent: Long = 0,
    val importeCent: Long,
    val ivaTipo: String = AlicuotaIva.PREDETERMINADA.name
)
