/*
 * Flat caja movement row for export: amount in cents; medio, comprobante and observaciones may be
 * null.
 */
package ar.com.beltafen.go.data.db

data class CajaExportable(
    val cajaNumero: String,
    val fecha: Long,
    val tipo: String,
    val concepto: String,
    val medioNombre: String?,
    val importeCent: Long,
    val comprobanteNumero: String?,
    val observaciones: String?
)
