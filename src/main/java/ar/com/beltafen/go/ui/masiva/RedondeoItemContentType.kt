/*
 * Adapts a per-item content-type function to index lookups by passing items[index] to it.
 */
package ar.com.beltafen.go.ui.masiva

internal class RedondeoItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
