/*
 * Forwards each value change to vm.onValor as a plain function.
 */
package ar.com.beltafen.go.ui.masiva

internal class MasivaOnValor(private val vm: MasivaViewModel) : (String) -> Unit {
    override fun invoke(valor: String) = vm.onValor(valor)
}
