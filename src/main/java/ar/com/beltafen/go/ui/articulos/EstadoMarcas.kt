/*
 * Holds brand-screen state and works out the visible brands from the search text each time they
 * are read.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.core.Textos
import ar.com.beltafen.go.data.db.entity.Marca

/** Estado de la gestión de marcas. */
data class EstadoMarcas(
    val texto: String = "",
    val todas: List<Marca> = emptyList(),
    val mensaje: String? = null,
) {
    val visibles: List<Marca>
        get() {
            val t = Textos.normalizar(texto)
            // Empty normalized text skips filtering and returns every brand.
            return if (t.isEmpty()) todas
            else todas.filter { t in it.busqueda }
        }
}
