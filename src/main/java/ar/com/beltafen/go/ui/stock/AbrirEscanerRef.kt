/*
 * Adapts the view model's abrirEscaner call into a no-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

internal class AbrirEscanerRef(private val vm: StockViewModel) : () -> Unit {
    override fun invoke() = vm.abrirEscaner()
}
