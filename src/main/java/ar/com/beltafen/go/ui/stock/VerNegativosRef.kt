/*
 * Adapts the view model's verNegativos call into a no-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

internal class VerNegativosRef(private val vm: StockViewModel) : () -> Unit {
    override fun invoke() = vm.verNegativos()
}
