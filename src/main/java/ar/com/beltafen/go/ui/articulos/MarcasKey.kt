/*
 * Maps an index to key applied to the Marca at that index.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.entity.Marca

private class MarcasKey(
    private val key: (Marca) -> Any,
    private val items: List<Marca>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
