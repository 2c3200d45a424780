package ar.com.beltafen.go.ui.dashboard

// Sin tipo de contenido: todos los items comparten el tipo null.
class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the element makes an out-of-range index throw; the value itself is unused.
        items[index]
        return null
    }
}
