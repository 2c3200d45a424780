package ar.com.beltafen.go.ui.fiscal

import ar.com.beltafen.go.domain.fiscal.VistaPreviaFactura

/**
 * Estado de la pantalla "Facturar venta". Con la vista previa presente se
 * muestra el resumen + Emitir; `problema` es un mensaje legible que explica por
 * qué no se puede facturar. Al emitir con éxito queda `emitidoId` (id local del
 * comprobante).
 */
data class EstadoFacturarVenta(
    val cargando: Boolean = true,
    val vista: VistaPreviaFactura? = null,
    val problema: String? = null,
    val emitiendo: Boolean = false,
    val mensaje: String? = null,
    val emitidoId: Long? = null,
)
