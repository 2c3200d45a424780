/*
 * Maps a list index to its item's content type using contentType.
 */
package ar.com.beltafen.go.ui.caja

class MedioItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>)
    : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}
