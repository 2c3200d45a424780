/*
 * Turns a list index into the key that clave gives for items[i].
 */
package ar.com.beltafen.go.ui.stock

internal class DialogoSelectorClave(
    private val clave: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = clave(items[i])
}
