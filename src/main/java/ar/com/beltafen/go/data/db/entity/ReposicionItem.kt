package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Un artículo de una hoja de reposición.
 *
 * Los campos de precio son independientes: si son null ese concepto no se toca.
 */
@Entity(tableName = "reposiciones_items")
data class ReposicionItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val articuloId: Long,
    // ModoStock (PREDETERMINADO por defecto).
    val modoStock: String = ModoStock.PREDETERMINADO.name,
    val cantidad: Double = 0.0,

    // Nullable = "no tocar".
    val costoCent: Long? = null,
    val margen: Double? = null,
    val precioCent: Long? = null,

    val agregadoEn: Long = 0,
    val actualizadoEn: Long = 0
) {
    val modo: ModoStock get() = ModoStock.de(modoStock)
    // Sumar una cantidad de 0 no toca el stock.
    val tocaStock: Boolean get() = when (modo) {
        // NINGUNO never touches stock, whatever cantidad holds.
        ModoStock.NINGUNO -> false
        ModoStock.SUMAR -> cantidad != 0.0
        // FIJAR always touches stock, even when cantidad is 0.
        ModoStock.FIJAR -> true
    }
    /**
     * A stored 0 counts as a change; only null leaves the concept untouched.
     */
    val tocaPrecios: Boolean get() = costoCent != null || margen != null || precioCent != null
    /**
     * False, for example, for SUMAR with cantidad 0 and all three price fields null.
     */
    val tieneCambios: Boolean get() = tocaStock || tocaPrecios
}
