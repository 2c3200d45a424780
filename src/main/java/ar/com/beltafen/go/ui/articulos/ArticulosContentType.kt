/*
 * Turns an index into contentType of the ArticuloConRubro at that position in items.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.ArticuloConRubro

private class ArticulosContentType(
    private val contentType: (ArticuloConRubro) -> Any?,
    private val items: List<ArticuloConRubro>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
