/*
 * Maps an index to contentType of the Rubro at that index in items.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.entity.Rubro

private class RubrosContentType(
    private val contentType: (Rubro) -> Any?,
    private val items: List<Rubro>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
