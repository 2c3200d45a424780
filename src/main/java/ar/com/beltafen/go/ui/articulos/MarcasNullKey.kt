/*
 * Accepts any item and always returns null, whatever is passed.
 */
package ar.com.beltafen.go.ui.articulos

private object MarcasNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
