/*
 * Exposes viewModel.cerrarBuscador as a plain () -> Unit callback object.
 */
package ar.com.beltafen.go.ui.venta

internal class CerrarBuscadorAltRef(
    private val viewModel: VentaViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.cerrarBuscador()
}
