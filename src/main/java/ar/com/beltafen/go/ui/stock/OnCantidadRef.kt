/*
 * Forwards each text value to vm.onCantidad as a single-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

internal class OnCantidadRef(private val vm: StockViewModel) : (String) -> Unit {
    override fun invoke(texto: String) = vm.onCantidad(texto)
}
