/*
 * Each AlicuotaIva passed in is relayed as the same object to onIva on the view model held from
 * construction.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.entity.AlicuotaIva

/** Wraps ArticuloFormViewModel.onIva(AlicuotaIva) as (AlicuotaIva) -> Unit. */
internal class OnIvaFunction(
    private val receiver: ArticuloFormViewModel,
) : (AlicuotaIva) -> Unit {
    override fun invoke(iva: AlicuotaIva) = receiver.onIva(iva)
}
