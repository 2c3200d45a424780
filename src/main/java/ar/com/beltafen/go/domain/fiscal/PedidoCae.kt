package ar.com.beltafen.go.domain.fiscal

/** Datos de un comprobante para pedir su CAE. */
data class PedidoCae(
    val cuit: String,
    val puntoVenta: Int,
    val tipo: TipoComprobanteArca,
    val numero: Long,
    val fecha: String,
    val docTipo: Int,
    val docNro: String,
    val condicionIvaReceptor: Int,
    val importes: ImportesFiscales,
    val asociado: ComprobanteAsociado? = null,
)
