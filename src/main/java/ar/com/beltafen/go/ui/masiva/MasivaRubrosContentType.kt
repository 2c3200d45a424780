/*
 * Maps a lazy list index to its element's content type by passing items[index] to contentType.
 */
package ar.com.beltafen.go.ui.masiva

internal class MasivaRubrosContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
