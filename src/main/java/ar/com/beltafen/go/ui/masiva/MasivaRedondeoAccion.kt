/*
 * Binds one RedondeoPrecio to vm.onRedondeo as a no-argument action.
 */
package ar.com.beltafen.go.ui.masiva

import ar.com.beltafen.go.core.RedondeoPrecio

internal class MasivaRedondeoAccion(
    private val vm: MasivaViewModel,
    private val redondeo: RedondeoPrecio
) : () -> Unit {
    override fun invoke() = vm.onRedondeo(redondeo)
}
