package ar.com.beltafen.go.data.db.entity

/**
 * Caja state values, kept as plain strings rather than an enum.
 */
const val CAJA_ABIERTA = "ABIERTA"
const val CAJA_CERRADA = "CERRADA"
