/*
 * Each call passes the stockMinimo String unchanged to onStockMinimo on the view model given at
 * construction.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.onStockMinimo(String) as (String) -> Unit. */
internal class OnStockMinimoFunction(
    private val receiver: ArticuloFormViewModel,
) : (String) -> Unit {
    override fun invoke(stockMinimo: String) = receiver.onStockMinimo(stockMinimo)
}
