package ar.com.beltafen.go.ui.guia

/**
 * Numbered point at x and y of a screenshot (fractions of its width and height).
 */
internal data class MarcaCaptura(val numero: Int, val x: Float, val y: Float)
