/*
 * Maps a list index to a content type by applying contentType to that Articulo.
 */
package ar.com.beltafen.go.ui.reposicion

import ar.com.beltafen.go.data.db.entity.Articulo

class ListaSugerenciasContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Articulo>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
