/*
 * The margen text goes to onMargen as received, and no number parsing happens in this wrapper.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.onMargen(String) as (String) -> Unit. */
internal class OnMargenFunction(
    private val receiver: ArticuloFormViewModel,
) : (String) -> Unit {
    override fun invoke(margen: String) = receiver.onMargen(margen)
}
