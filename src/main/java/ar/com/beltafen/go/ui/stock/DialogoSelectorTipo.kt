/*
 * Turns a list index into the content type that tipo gives for items[i].
 */
package ar.com.beltafen.go.ui.stock

internal class DialogoSelectorTipo(
    private val tipo: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = tipo(items[i])
}
