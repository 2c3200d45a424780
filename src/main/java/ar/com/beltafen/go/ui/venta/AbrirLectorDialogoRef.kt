/*
 * Binds VentaViewModel.abrirLector as a no-argument callback for that view model.
 */
package ar.com.beltafen.go.ui.venta

fun AbrirLectorDialogoRef(viewModel: VentaViewModel): () -> Unit = viewModel::abrirLector
