package ar.com.beltafen.go.ui.comun

/** Una columna de un gráfico de barras: etiqueta, valor y un detalle opcional. */
data class ColumnaGrafico(
    val etiqueta: String,
    val valor: Long,
    val detalle: String = "",
)
