/*
 * Holds one step of a manual topic: its title and detail text.
 */
package ar.com.beltafen.go.ui.guia

data class PasoManual(val titulo: String, val detalle: String)
