package ar.com.beltafen.go.ui.stock

// Default content type for the stock list items: none.
internal object StockScreenNulo : (Any?) -> Nothing? {
    /**
     * Returns null for every row, so all rows share one content type.
     */
    override fun invoke(o: Any?): Nothing? = null
}
