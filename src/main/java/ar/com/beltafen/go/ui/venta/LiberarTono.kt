/*
 * Releases the given ToneGenerator when its Compose DisposableEffect is disposed; a null tone does
 * nothing.
 */
package ar.com.beltafen.go.ui.venta

import android.media.ToneGenerator

import androidx.compose.runtime.DisposableEffectResult

class LiberarTono(
    private val tono: ToneGenerator?,
) : DisposableEffectResult {
    override fun dispose() = tono?.release() ?: Unit
}
