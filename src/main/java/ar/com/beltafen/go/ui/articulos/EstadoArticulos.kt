/*
 * Immutable article-list screen state: filters, selectable rubros and marcas, the articles loaded
 * so far and the overall match count.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.entity.Marca
import ar.com.beltafen.go.data.db.entity.Rubro

data class EstadoArticulos(
    val texto: String = "",
    val rubroId: Long? = null,
    val marcaId: Long? = null,
    val soloActivos: Boolean = true,
    val rubros: List<Rubro> = emptyList(),
    val marcas: List<Marca> = emptyList(),
    val articulos: List<ArticuloConRubro> = emptyList(),
    val total: Int = 0,
    val escaneando: Boolean = false,
    val mensaje: String? = null,
) {
    /**
     * Compares the loaded count to total: 20 loaded of 45 gives true, and the empty default (0 of
     * 0) gives false.
     */
    val hayMas: Boolean get() = articulos.size < total
}
