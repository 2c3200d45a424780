/*
 * Turns a list index into a Long item key taken from that Articulo.
 */
package ar.com.beltafen.go.ui.reposicion

import ar.com.beltafen.go.data.db.entity.Articulo

class ListaSugerenciasKey(
    private val key: (Articulo) -> Long,
    private val items: List<Articulo>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items.get(index))
}
