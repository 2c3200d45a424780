package ar.com.beltafen.go.ui.stock

/**
 * Lambda de key para los chips de días: aplica [key] al elemento del índice.
 */
internal class MovimientosStockChipsKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Keys must be unique across chips. An index past the end of items throws.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
