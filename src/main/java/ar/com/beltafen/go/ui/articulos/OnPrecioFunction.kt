/*
 * Each call forwards the precio String untouched to onPrecio on the single view model held.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.onPrecio(String) as (String) -> Unit. */
internal class OnPrecioFunction(
    private val receiver: ArticuloFormViewModel,
) : (String) -> Unit {
    override fun invoke(precio: String) = receiver.onPrecio(precio)
}
