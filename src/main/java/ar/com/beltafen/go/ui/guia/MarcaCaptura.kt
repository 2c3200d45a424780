package ar.com.beltafen.go.ui.guia

/**
 * Numbered point at x and y, visible only within this file.
 */
private data class MarcaCaptura(val numero: Int, val x: Float, val y: Float)
