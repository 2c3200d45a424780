/*
 * Binds one CampoMasivo to vm.onCampo as a no-argument action.
 */
package ar.com.beltafen.go.ui.masiva

import ar.com.beltafen.go.domain.CampoMasivo

internal class MasivaCampoAccion(
    private val vm: MasivaViewModel,
    private val campo: CampoMasivo
) : () -> Unit {
    override fun invoke() = vm.onCampo(campo)
}
