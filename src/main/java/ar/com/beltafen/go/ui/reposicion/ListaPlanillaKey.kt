/*
 * Turns a list index into an item key by applying key to that ReposicionFila.
 */
package ar.com.beltafen.go.ui.reposicion

import ar.com.beltafen.go.data.db.ReposicionFila

class ListaPlanillaKey(
    private val key: (ReposicionFila) -> String,
    private val items: List<ReposicionFila>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items.get(index))
}
