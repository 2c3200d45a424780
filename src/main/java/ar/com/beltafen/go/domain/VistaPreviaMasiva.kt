/*
 * Pairs a count of affected articles with a list of sample per-article previews.
 */
package ar.com.beltafen.go.domain

data class VistaPreviaMasiva(
    val afectados: Int,
    val ejemplos: List<VistaPreviaArticulo>,
)
