/*
 * Each call hands the String, unchanged and unchecked here, to onCodigoBarras on the held view
 * model.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.onCodigoBarras(String) as (String) -> Unit. */
internal class OnCodigoBarrasFunction(
    private val receiver: ArticuloFormViewModel,
) : (String) -> Unit {
    override fun invoke(codigoBarras: String) = receiver.onCodigoBarras(codigoBarras)
}
