package ar.com.beltafen.go.ui.reportes

/** Valor por defecto para cada item: siempre null. */
object ReportesItemNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
