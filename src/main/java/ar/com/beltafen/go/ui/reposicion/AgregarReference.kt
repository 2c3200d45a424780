/*
 * Exposes agregar as a function taking an Articulo; wrappers of the same view model compare equal.
 */
package ar.com.beltafen.go.ui.reposicion

import ar.com.beltafen.go.data.db.entity.Articulo

/** Referencia a [ReposicionViewModel.agregar]. */
internal data class AgregarReference(private val receiver: ReposicionViewModel) : Function1<Articulo, Unit> {
  override fun invoke(articulo: Articulo) {
    return receiver.agregar(articulo)
  }
}
