package ar.com.beltafen.go.ui.comun

/**
 * Un segmento del reparto: una categoría con su valor y un detalle compacto
 * opcional.
 */
data class PorcionAnillo(
    val etiqueta: String,
    val valor: Long,
    val detalle: String = "",
)
