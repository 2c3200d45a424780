/*
 * Makes the same limpiarFiltros call as LimpiarFiltrosAltRef, as a no-argument callback.
 */
package ar.com.beltafen.go.ui.stock

internal class LimpiarFiltrosRef(private val vm: StockViewModel) : () -> Unit {
    override fun invoke() = vm.limpiarFiltros()
}
