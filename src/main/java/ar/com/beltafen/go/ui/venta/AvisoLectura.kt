package ar.com.beltafen.go.ui.venta

/**
 * The error flag defaults to false, so a plain notice needs only texto.
 */
data class AvisoLectura(val texto: String, val error: Boolean = false)
