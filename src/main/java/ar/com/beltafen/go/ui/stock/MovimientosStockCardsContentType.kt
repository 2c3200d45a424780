package ar.com.beltafen.go.ui.stock

/** Lambda de `contentType` para el listado: aplica [contentType] al elemento del índice. */
internal class MovimientosStockCardsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Looks up by position, so an index past the end of items throws.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
