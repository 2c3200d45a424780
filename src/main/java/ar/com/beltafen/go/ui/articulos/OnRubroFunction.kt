/*
 * Each Rubro passed in is relayed as the same object to onRubro on the held view model.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.entity.Rubro

/** Wraps ArticuloFormViewModel.onRubro(Rubro) as (Rubro) -> Unit. */
internal class OnRubroFunction(
    private val receiver: ArticuloFormViewModel,
) : (Rubro) -> Unit {
    override fun invoke(rubro: Rubro) = receiver.onRubro(rubro)
}
