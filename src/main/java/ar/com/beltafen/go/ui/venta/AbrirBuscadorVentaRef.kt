/*
 * Binds VentaViewModel.abrirBuscador as a no-argument callback for that view model.
 */
package ar.com.beltafen.go.ui.venta

fun AbrirBuscadorVentaRef(viewModel: VentaViewModel): () -> Unit = viewModel::abrirBuscador
