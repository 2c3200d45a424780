package ar.com.beltafen.go.ui.venta

import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.Cliente
import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.domain.LineaPago
import ar.com.beltafen.go.domain.LineaVenta

data class EstadoVenta(
    val texto: String = "",
    val resultados: List<Articulo> = emptyList(),
    val cargando: Boolean = false,
    val carrito: List<LineaVenta> = emptyList(),
    val camaraActiva: Boolean = true,
    /** Mostrar u ocultar el buscador. */
    val mostrarBuscador: Boolean = false,
    /** Hay un lector físico. */
    val lector: Boolean = false,
    val lecturasPendientes: Int = 0,
    val aviso: AvisoLectura? = null,
    /** El último artículo agregado o tocado en el carrito. */
    val ultimoAgregadoId: Long? = null,
    val agregados: Int = 0,
    // Pago
    val mostrarPago: Boolean = false,
    val confirmando: Boolean = false,
    val mensajeError: String? = null,
    /** Si hay una caja abierta. */
    val cajaAbierta: Boolean = false,
    /** Mostrar el stock en pantalla. */
    val mostrarStockEnVenta: Boolean = true,
    /** Clientes cargados. */
    val clientes: List<Cliente> = emptyList(),
    val clienteElegido: Cliente? = null,
    val medios: List<MedioPago> = emptyList(),
    val pagos: List<LineaPago> = emptyList(),
    val ventaConfirmada: Long? = null,
) {
    /**
     * Recomputed on every read from the cart lines; amounts stay in whole cents as Long, so an
     * empty cart totals 0.
     */
    val totalCent: Long get() = carrito.sumOf { it.importeCent }
    val unidades: Double get() = carrito.sumOf { it.cantidad }

    val pagadoCent: Long get() = pagos.sumOf { it.importeCent }
    /**
     * Goes negative when payments exceed the total, e.g. total 1500 and payments 2000 give -500;
     * an empty cart with no payments gives 0.
     */
    val faltaCent: Long get() = totalCent - pagadoCent
}
