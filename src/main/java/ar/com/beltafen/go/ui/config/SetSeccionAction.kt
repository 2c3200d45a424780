/*
 * Callable that, on each call, writes clave into the shared seccion state.
 */
package ar.com.beltafen.go.ui.config

import androidx.compose.runtime.MutableState

internal class SetSeccionAction(private val clave: String, private val seccion: MutableState<String>) : () -> Unit {
    override fun invoke() {
        seccion.value = clave
    }
}
