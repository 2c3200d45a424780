package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.CondicionIva

/**
 * Datos de una factura antes de emitirla: el tipo elegido, el receptor, los importes,
 * el ambiente y el punto de venta, y el comprobante ya emitido si la venta ya fue facturada.
 */
data class VistaPreviaFactura(
    val ventaNumero: String,
    val tipo: TipoComprobanteArca,
    val clienteNombre: String,
    val docTipo: TipoDocumentoArca,
    val docNro: String,
    val condicionReceptor: CondicionIva,
    val importes: ImportesFiscales,
    val ambiente: AmbienteArca,
    val puntoVenta: String,
    val yaFacturada: ComprobanteFiscal?,
)
