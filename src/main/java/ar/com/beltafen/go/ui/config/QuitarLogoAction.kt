/*
 * Zero-argument callable that forwards each call to vm.quitarLogo().
 */
package ar.com.beltafen.go.ui.config

internal class QuitarLogoAction(private val vm: ConfigViewModel) : () -> Unit {
    override fun invoke() = vm.quitarLogo()
}
