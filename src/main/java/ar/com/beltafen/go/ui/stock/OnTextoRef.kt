/*
 * Forwards each text value to vm.onTexto as a single-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

internal class OnTextoRef(private val vm: StockViewModel) : (String) -> Unit {
    override fun invoke(texto: String) = vm.onTexto(texto)
}
