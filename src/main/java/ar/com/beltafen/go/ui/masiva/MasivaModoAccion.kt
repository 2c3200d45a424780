/*
 * Binds one ModoMasivo to vm.onModo as a no-argument action.
 */
package ar.com.beltafen.go.ui.masiva

import ar.com.beltafen.go.domain.ModoMasivo

internal class MasivaModoAccion(
    private val vm: MasivaViewModel,
    private val modo: ModoMasivo
) : () -> Unit {
    override fun invoke() = vm.onModo(modo)
}
