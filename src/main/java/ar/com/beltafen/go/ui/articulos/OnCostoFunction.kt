/*
 * The costo text reaches onCosto exactly as received, and this wrapper adds no conversion or
 * state.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.onCosto(String) as (String) -> Unit. */
internal class OnCostoFunction(
    private val receiver: ArticuloFormViewModel,
) : (String) -> Unit {
    override fun invoke(costo: String) = receiver.onCosto(costo)
}
