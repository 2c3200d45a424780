package ar.com.beltafen.go.ui.dashboard

// Clave de cada item: delega en la funcion `key` con el indice y el elemento.
class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must lie within items; the key function gets both the position and its element.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
