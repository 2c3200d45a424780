/*
 * A content-type function that ignores its argument and returns null for every item.
 */
package ar.com.beltafen.go.ui.masiva

internal object RedondeoNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
