/*
 * Forwards a tapped article to vm.alternarElegido, so it can be passed as a plain function.
 */
package ar.com.beltafen.go.ui.masiva

import ar.com.beltafen.go.data.db.entity.Articulo

internal class MasivaAlternarElegido(
    private val vm: MasivaViewModel
) : (Articulo) -> Unit {
    override fun invoke(articulo: Articulo) = vm.alternarElegido(articulo)
}
