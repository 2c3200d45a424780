@file:JvmName("ArcaKt")

package ar.com.beltafen.go.domain.fiscal

/** Concepto del comprobante: productos. */
const val CONCEPTO_PRODUCTOS = 1

/**
 * Currency code for pesos as the WSFE service expects it.
 */
const val MONEDA_PESOS = "PES"

const val SERVICIO_WSFE = "wsfe"
