/*
 * Forwards the stock text as received to onStock, and the wrapper holds no state besides its
 * receiver.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.onStock(String) as (String) -> Unit. */
internal class OnStockFunction(
    private val receiver: ArticuloFormViewModel,
) : (String) -> Unit {
    override fun invoke(stock: String) = receiver.onStock(stock)
}
