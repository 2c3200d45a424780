/*
 * Zero-argument callable that forwards each call to vm.cambiarDisenoInicio with diseno.clave.
 */
package ar.com.beltafen.go.ui.config

import ar.com.beltafen.go.ui.theme.DisenoInicio

internal class CambiarDisenoAction(private val vm: ConfigViewModel, private val diseno: DisenoInicio) : () -> Unit {
    override fun invoke() = vm.cambiarDisenoInicio(diseno.clave)
}
