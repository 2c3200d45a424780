package ar.com.beltafen.go.domain.fiscal

/**
 * Letra de una factura electrónica.
 */
enum class LetraComprobante { A, B, C }
