package ar.com.beltafen.go.data.db

import ar.com.beltafen.go.data.db.entity.ModoStock
import ar.com.beltafen.go.data.db.entity.ReposicionItem

/** Renglón preparado con los datos actuales y su resultado. */
data class ReposicionFila(
    val item: ReposicionItem,
    val codigo: String,
    val descripcion: String,
    val unidad: String,
    val stockActual: Double,
    val costoActualCent: Long,
    val margenActual: Double,
    val precioActualCent: Long
) {
    val stockResultante: Double
        get() = when (item.modo) {
            ModoStock.NINGUNO -> stockActual
            // Rounds the sum to three decimals to drop float error: 2.1 + 0.2 gives 2.3, not
            // 2.3000000000000003.
            ModoStock.SUMAR -> ((stockActual + item.cantidad) * 1000).let { Math.round(it) / 1000.0 }
            ModoStock.FIJAR -> item.cantidad
        }

    /**
     * A null cost on the item keeps the current cost; margin works the same.
     */
    val costoResultanteCent: Long
        get() = item.costoCent ?: costoActualCent

    val margenResultante: Double
        get() = item.margen ?: margenActual

    /** Precio nuevo del renglón, o el actual si no tiene uno. */
    val precioResultanteCent: Long
        get() = item.precioCent ?: precioActualCent
}
