/*
 * Maps an index to the key that key gives for the ArticuloConRubro there.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.ArticuloConRubro

internal class ArticulosKey(
    private val key: (ArticuloConRubro) -> Any,
    private val items: List<ArticuloConRubro>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
