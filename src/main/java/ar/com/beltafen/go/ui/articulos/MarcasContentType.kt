/*
 * Maps an index to contentType of the Marca at that index in items.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.entity.Marca

private class MarcasContentType(
    private val contentType: (Marca) -> Any?,
    private val items: List<Marca>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
