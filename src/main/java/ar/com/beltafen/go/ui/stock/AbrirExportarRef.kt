/*
 * Adapts the view model's abrirExportar call into a no-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

internal class AbrirExportarRef(private val vm: StockViewModel) : () -> Unit {
    override fun invoke() = vm.abrirExportar()
}
