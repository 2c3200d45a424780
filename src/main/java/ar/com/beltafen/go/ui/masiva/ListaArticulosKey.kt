/*
 * Maps a lazy list index to its element's key by passing items[index] to key.
 */
package ar.com.beltafen.go.ui.masiva

internal class ListaArticulosKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
