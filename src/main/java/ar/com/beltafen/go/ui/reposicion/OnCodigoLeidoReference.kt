/*
 * Exposes onCodigoLeido as a function taking the code string; equality follows the wrapped view
 * model.
 */
package ar.com.beltafen.go.ui.reposicion

/** Referencia a [ReposicionViewModel.onCodigoLeido]. */
internal data class OnCodigoLeidoReference(private val receiver: ReposicionViewModel) : Function1<String, Unit> {
  override fun invoke(codigo: String) {
    return receiver.onCodigoLeido(codigo)
  }
}
