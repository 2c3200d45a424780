/*
 * Holds the screen state: rows, search text and suggestions, display and progress flags, plus
 * values derived from the rows each time they are read.
 */
package ar.com.beltafen.go.ui.reposicion

import ar.com.beltafen.go.data.db.ReposicionFila
import ar.com.beltafen.go.data.db.entity.Articulo

data class EstadoReposicion(
    val filas: List<ReposicionFila> = emptyList(),
    val texto: String = "",
    val sugerencias: List<Articulo> = emptyList(),
    val buscando: Boolean = false,
    /** La cámara está activa. */
    val camaraActiva: Boolean = true,
    /** Buscador desplegado. */
    val mostrarBuscador: Boolean = false,
    val agregados: Int = 0,
    val aplicando: Boolean = false,
    val cargando: Boolean = true,
    val mensaje: String? = null,
) {
    /** Cantidad de filas cuyo ítem tiene cambios. */
    val conCambios: Int get() = filas.count { it.item.tieneCambios }
    val hayAlgo: Boolean get() = filas.isNotEmpty()
    /**
     * True only when no apply is running and at least one row has changes; for example, 3 rows
     * with 1 changed and aplicando false give true.
     */
    val sePuedeAplicar: Boolean get() = !aplicando && conCambios > 0
}
