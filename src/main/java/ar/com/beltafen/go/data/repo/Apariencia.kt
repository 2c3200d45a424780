/*
 * Holds an appearance choice, a mode and a palette, as strings.
 */
package ar.com.beltafen.go.data.repo

data class Apariencia(
    val modo: String = "sistema",
    val paleta: String = "beltafen"
)
