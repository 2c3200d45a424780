/*
 * Adapts the view model's cargarMas call into a no-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

internal class CargarMasRef(private val vm: StockViewModel) : () -> Unit {
    override fun invoke() = vm.cargarMas()
}
