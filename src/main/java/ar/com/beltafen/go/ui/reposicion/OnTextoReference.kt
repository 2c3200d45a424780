/*
 * Exposes onTexto as a function taking the text string; equality follows the wrapped view model.
 */
package ar.com.beltafen.go.ui.reposicion

/** Referencia a [ReposicionViewModel.onTexto]. */
internal data class OnTextoReference(private val receiver: ReposicionViewModel) : Function1<String, Unit> {
  override fun invoke(texto: String) {
    return receiver.onTexto(texto)
  }
}
