/*
 * Turns a per-item key function into an index-based one by reading items[index].
 */
package ar.com.beltafen.go.ui.masiva

internal class RedondeoItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
