package ar.com.beltafen.go.ui.venta

import android.media.ToneGenerator

import kotlinx.coroutines.flow.FlowCollector

// Plays a short beep on each emission; failures of the tone generator are ignored.
fun ToneCollector(tono: ToneGenerator?): FlowCollector<Unit> =
        FlowCollector {
            // A null generator plays nothing; the beep lasts 120 milliseconds.
            runCatching { tono?.startTone(ToneGenerator.TONE_PROP_BEEP, 120) }
        }
