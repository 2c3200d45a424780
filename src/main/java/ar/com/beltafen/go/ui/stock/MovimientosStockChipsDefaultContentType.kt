package ar.com.beltafen.go.ui.stock

/**
 * `contentType` por defecto de los chips de días: siempre retorna null.
 */
object MovimientosStockChipsDefaultContentType :
    kotlin.jvm.functions.Function1<Any?, Nothing?> {
    /**
     * A null content type lets all the day chips share one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
