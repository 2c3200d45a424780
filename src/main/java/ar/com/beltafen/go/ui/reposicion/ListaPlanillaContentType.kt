/*
 * Maps a list index to a content type by applying contentType to that ReposicionFila.
 */
package ar.com.beltafen.go.ui.reposicion

import ar.com.beltafen.go.data.db.ReposicionFila

class ListaPlanillaContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ReposicionFila>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
