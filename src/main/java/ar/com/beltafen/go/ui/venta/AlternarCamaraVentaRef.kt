/*
 * Binds VentaViewModel.alternarCamara as a no-argument callback for that view model.
 */
package ar.com.beltafen.go.ui.venta

fun AlternarCamaraVentaRef(viewModel: VentaViewModel): () -> Unit = viewModel::alternarCamara
