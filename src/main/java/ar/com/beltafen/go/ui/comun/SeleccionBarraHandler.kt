/*
 * Turns a tap into a column index by splitting the width into equal slices, then reports that
 * index, or null to deselect.
 */
package ar.com.beltafen.go.ui.comun

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Tocar una barra elige esa columna; tocar de nuevo la misma la des-elige. */
private class SeleccionBarraHandler(
    private val columnas: List<ColumnaGrafico>,
    private val onSeleccionar: (Int?) -> Unit,
    private val seleccionada: Int?,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // For example, a width of 300 with 3 columns gives slices of 100, so x = 250 picks index
        // 2. Clamping keeps taps on the edges in range.
        detectTapGestures(
            onTap = { toque ->
                val ancho = size.width.toFloat() / columnas.size
                val indice = (toque.x / ancho).toInt().coerceIn(0, columnas.lastIndex)
                onSeleccionar(if (seleccionada == indice) null else indice)
            },
        )
    }

}
