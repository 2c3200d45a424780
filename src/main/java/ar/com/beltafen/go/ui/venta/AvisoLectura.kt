package ar.com.beltafen.go.ui.venta

/**
 * The error flag defaults to false, so a plain notice needs only mensaje.
 */
data class AvisoLectura(val mensaje: String, val error: Boolean = false)
