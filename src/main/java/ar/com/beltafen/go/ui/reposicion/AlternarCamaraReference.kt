/*
 * Exposes alternarCamara as a no-argument function; equality follows the wrapped view model.
 */
package ar.com.beltafen.go.ui.reposicion

/** Referencia a [ReposicionViewModel.alternarCamara]. */
private data class AlternarCamaraReference(private val receiver: ReposicionViewModel) : Function0<Unit> {
  override fun invoke() {
    return receiver.alternarCamara()
  }
}
