/*
 * Binds VentaViewModel.onCodigoLeido as a callback taking the read code string.
 */
package ar.com.beltafen.go.ui.venta

fun CodigoLeidoRef(viewModel: VentaViewModel): (String) -> Unit = viewModel::onCodigoLeido
