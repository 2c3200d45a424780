/*
 * Forwards each String, with no trimming or checks here, to onCodigo on the held view model.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.onCodigo(String) as (String) -> Unit. */
internal class OnCodigoFunction(
    private val receiver: ArticuloFormViewModel,
) : (String) -> Unit {
    override fun invoke(codigo: String) = receiver.onCodigo(codigo)
}
