/*
 * Each call relays the descripcion String to onDescripcion, and the wrapper keeps nothing but the
 * view model.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.onDescripcion(String) as (String) -> Unit. */
internal class OnDescripcionFunction(
    private val receiver: ArticuloFormViewModel,
) : (String) -> Unit {
    override fun invoke(descripcion: String) = receiver.onDescripcion(descripcion)
}
