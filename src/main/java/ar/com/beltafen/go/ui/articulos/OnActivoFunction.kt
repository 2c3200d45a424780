/*
 * Every invoke passes the Boolean unchanged to onActivo on the view model fixed at construction.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.onActivo(Boolean) as (Boolean) -> Unit. */
internal class OnActivoFunction(
    private val receiver: ArticuloFormViewModel,
) : (Boolean) -> Unit {
    override fun invoke(activo: Boolean) = receiver.onActivo(activo)
}
