package ar.com.beltafen.go.ui.stock

// Default content type for the selector's list items: none.
internal object DialogoSelectorNulo : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(o: Any?): Nothing? = null
}
