/*
 * Carries a sale's id, its number string and its total in cents.
 */
package ar.com.beltafen.go.domain

data class VentaConfirmada(
    val ventaId: Long,
    val numero: String,
    val totalCent: Long
)
