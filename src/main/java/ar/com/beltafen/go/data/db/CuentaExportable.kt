package ar.com.beltafen.go.data.db

/** Movimiento de cuenta para el exportador. */
data class CuentaExportable(
    val clienteNombre: String,
    val fecha: Long,
    val comprobanteNumero: String?,
    val concepto: String,
    val debeCent: Long,
    val haberCent: Long,
    val saldoCent: Long,
)
