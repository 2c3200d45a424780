/*
 * Maps an index to contentType(items[index]); indexes outside items throw.
 */
package ar.com.beltafen.go.ui.config

class TemaItemContentType(private val contentType: (Pair<String, String>) -> Any?, private val items: List<Pair<String, String>>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
