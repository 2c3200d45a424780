/*
 * Forwards each scanned code string to viewModel.onCodigoLector as a (String) -> Unit callback.
 */
package ar.com.beltafen.go.ui.venta

internal class OnCodigoLectorRef(
    private val viewModel: VentaViewModel,
) : (String) -> Unit {
    override fun invoke(codigo: String) = viewModel.onCodigoLector(codigo)
}
