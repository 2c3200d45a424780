/*
 * Holds one home layout option: its key, label and description.
 */
package ar.com.beltafen.go.ui.theme

data class DisenoInicio(val clave: String, val etiqueta: String, val detalle: String)
