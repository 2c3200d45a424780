/*
 * Immutable snapshot of a sale's receipt view: the Venta with its items, payments and client, plus
 * an optional message, file and fiscal voucher.
 */
package ar.com.beltafen.go.ui.venta

import ar.com.beltafen.go.data.db.entity.Cliente
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.Venta
import ar.com.beltafen.go.data.db.entity.VentaItem
import ar.com.beltafen.go.data.db.entity.VentaPago
import java.io.File

/**
 * A default instance is the loading state: cargando is true and every other field is empty, null
 * or false.
 */
data class EstadoComprobante(
    val cargando: Boolean = true,
    val venta: Venta? = null,
    val items: List<VentaItem> = emptyList(),
    val pagos: List<VentaPago> = emptyList(),
    val cliente: Cliente? = null,
    val mensaje: String? = null,
    val archivo: File? = null,
    val facturacionActiva: Boolean = false,
    val comprobanteFiscal: ComprobanteFiscal? = null,
)
