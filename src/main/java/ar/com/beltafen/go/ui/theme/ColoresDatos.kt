package ar.com.beltafen.go.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colores para los datos: los de negocio (ventas, cobros, egresos,
 * acumulado), los tres niveles de stock y una serie genérica que rota
 * para las líneas sin significado propio.
 */
data class ColoresDatos(
    val ventas: Color,
    val cobros: Color,
    val egresos: Color,
    val acumulado: Color,
    val stockBajo: Color,
    val stockMedio: Color,
    val stockAlto: Color,
    val serie: List<Color>,
) {
    /** Color de una línea sin significado propio (rotación de genéricos). */
    fun deSerie(indice: Int): Color {
        val tamaño = serie.size
        // Double modulo keeps any index in range. With 5 colors, -1 gives 4 and 7 gives 2. An
        // empty serie throws ArithmeticException.
        return serie[((indice % tamaño) + tamaño) % tamaño]
    }
}
