package ar.com.beltafen.go.ui.stock

/**
 * Lambda de key para el listado de movimientos: aplica [key] al elemento del índice.
 */
internal class MovimientosStockCardsKey<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Keys must be unique across movements. An index past the end of items throws.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
