/*
 * Wraps vm.elegirLosDeLaLista as a no-argument action.
 */
package ar.com.beltafen.go.ui.masiva

internal class MasivaElegirLosDeLaLista(private val vm: MasivaViewModel) : () -> Unit {
    override fun invoke() = vm.elegirLosDeLaLista()
}
