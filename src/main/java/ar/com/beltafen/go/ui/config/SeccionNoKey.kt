/*
 * Returns null for any argument, whatever it is.
 */
package ar.com.beltafen.go.ui.config

object SeccionNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
