/*
 * Wraps vm.limpiarElegidos as a no-argument action.
 */
package ar.com.beltafen.go.ui.masiva

internal class MasivaLimpiarElegidos(private val vm: MasivaViewModel) : () -> Unit {
    override fun invoke() = vm.limpiarElegidos()
}
