/*
 * Forwards each text change to vm.onTexto as a plain function.
 */
package ar.com.beltafen.go.ui.masiva

internal class MasivaOnTexto(private val vm: MasivaViewModel) : (String) -> Unit {
    override fun invoke(texto: String) = vm.onTexto(texto)
}
