/*
 * Maps an index to key(items[index]); out-of-range indexes throw.
 */
package ar.com.beltafen.go.ui.config

class SeccionItemKey(private val key: (Pair<String, String>) -> Any, private val items: List<Pair<String, String>>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
