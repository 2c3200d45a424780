/*
 * Each Marca passed in goes, as the same object, to onMarca on the view model given at
 * construction.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.entity.Marca

/** Wraps ArticuloFormViewModel.onMarca(Marca) as (Marca) -> Unit. */
internal class OnMarcaFunction(
    private val receiver: ArticuloFormViewModel,
) : (Marca) -> Unit {
    override fun invoke(marca: Marca) = receiver.onMarca(marca)
}
