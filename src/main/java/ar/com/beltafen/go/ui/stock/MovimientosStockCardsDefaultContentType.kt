package ar.com.beltafen.go.ui.stock

/**
 * `contentType` por defecto del listado de movimientos: siempre retorna null.
 */
object MovimientosStockCardsDefaultContentType :
    kotlin.jvm.functions.Function1<Any?, Nothing?> {
    /**
     * A null content type lets all the movement cards share one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
