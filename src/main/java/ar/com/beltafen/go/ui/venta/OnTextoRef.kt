/*
 * Forwards each text string to viewModel.onTexto as a (String) -> Unit callback.
 */
package ar.com.beltafen.go.ui.venta

internal class OnTextoRef(
    private val viewModel: VentaViewModel,
) : (String) -> Unit {
    override fun invoke(texto: String) = viewModel.onTexto(texto)
}
