/*
 * Holds four constant string keys, each equal to its own name.
 */
package ar.com.beltafen.go.data.db.entity

object ClavesNumerador {
    const val VENTA = "VENTA"
    const val RECIBO = "RECIBO"
    const val TRANSFERENCIA = "TRANSFERENCIA"
    const val CAJA = "CAJA"
}
