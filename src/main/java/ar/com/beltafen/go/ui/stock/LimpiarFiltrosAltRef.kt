/*
 * Adapts the view model's limpiarFiltros call into a no-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

internal class LimpiarFiltrosAltRef(private val vm: StockViewModel) : () -> Unit {
    override fun invoke() = vm.limpiarFiltros()
}
