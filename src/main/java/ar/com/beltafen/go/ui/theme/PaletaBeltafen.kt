package ar.com.beltafen.go.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Una paleta es un par de esquemas: uno claro y uno oscuro.
 *
 * [muestra] devuelve tres colores representativos del esquema elegido:
 * primary, secondary y surfaceContainerHighest.
 */
data class PaletaBeltafen(
    val clave: String,
    val etiqueta: String,
    val detalle: String,
    val claro: ColorScheme,
    val oscuro: ColorScheme,
) {
    fun esquema(oscuro: Boolean): ColorScheme = if (oscuro) this.oscuro else claro

    /**
     * Always three colors in this order. The oscuro flag only chooses which scheme they come from.
     */
    fun muestra(oscuro: Boolean): List<Color> {
        val scheme = esquema(oscuro)
        return listOf(scheme.primary, scheme.secondary, scheme.surfaceContainerHighest)
    }
}
