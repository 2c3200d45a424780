/*
 * Exposes viewModel.alternarCamara as a plain () -> Unit callback object.
 */
package ar.com.beltafen.go.ui.venta

internal class AlternarCamaraRef(
    private val viewModel: VentaViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.alternarCamara()
}
