package ar.com.beltafen.go.ui.fiscal

import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscalIva
import java.io.File

/** Estado de la vista de detalle de un comprobante fiscal. */
data class EstadoComprobanteFiscal(
    val cargando: Boolean = true,
    val comprobante: ComprobanteFiscal? = null,
    val alicuotas: List<ComprobanteFiscalIva> = emptyList(),
    /** Notas de crédito ya emitidas sobre este comprobante. */
    val notasCredito: List<ComprobanteFiscal> = emptyList(),
    /** Lo ya acreditado, en centavos. */
    val acreditadoCent: Long = 0L,
    /** Teléfono del cliente. */
    val telefonoCliente: String? = null,
    val archivo: File? = null,
    val trabajando: Boolean = false,
    val mensaje: String? = null,
    /** Id de una nota de crédito recién emitida. */
    val notaCreditoEmitidaId: Long? = null,
)
