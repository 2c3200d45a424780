/*
 * Zero-argument callable that forwards each call to vm.cambiarTema with clave.
 */
package ar.com.beltafen.go.ui.config

internal class CambiarTemaAction(private val vm: ConfigViewModel, private val clave: String) : () -> Unit {
    override fun invoke() = vm.cambiarTema(clave)
}
