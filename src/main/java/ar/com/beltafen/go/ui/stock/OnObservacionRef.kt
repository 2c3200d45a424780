/*
 * Forwards each text value to vm.onObservacion as a single-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

internal class OnObservacionRef(private val vm: StockViewModel) : (String) -> Unit {
    override fun invoke(texto: String) = vm.onObservacion(texto)
}
