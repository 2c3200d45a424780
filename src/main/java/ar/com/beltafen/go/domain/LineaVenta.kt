package ar.com.beltafen.go.domain

import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.data.db.entity.AlicuotaIva
import ar.com.beltafen.go.data.db.entity.Articulo

/** Línea de venta. */
data class LineaVenta(
    val articuloId: Long,
    val codigo: String,
    val descripcion: String,
    val cantidad: Double,
    val precioUnitCent: Long,
    val costoUnitCent: Long,
    val stockDisponible: Double,
    // Snapshot de la alícuota de IVA del artículo al agregar.
    val ivaTipo: String = AlicuotaIva.PREDETERMINADA.name,
) {
    /**
     * Computed on every read rather than stored, so a copy() with a new cantidad always yields a
     * matching amount, and it stays out of equals().
     */
    val importeCent: Long get() = Dinero.porCantidad(precioUnitCent, cantidad)

    /**
     * Fields are read once here, so later changes to the Articulo do not alter a line already
     * built.
     */
    companion object {
        /** Snapshot de un artículo para sumar al carrito. */
        fun de(articulo: Articulo, cantidad: Double = 1.0) = LineaVenta(
            articuloId = articulo.id,
            codigo = articulo.codigo,
            descripcion = articulo.descripcion,
            cantidad = cantidad,
            precioUnitCent = articulo.precioCent,
            costoUnitCent = articulo.costoCent,
            stockDisponible = articulo.stock,
            ivaTipo = articulo.ivaTipo,
        )
    }
}
