/*
 * Draws one chip of a lazy list built from string pairs. It takes items[index] and marks the chip
 * selected when seccion.value equals the pair's first value. It shows ChipFiltro labelled with the
 * second value, with a remembered SetSeccionAction as the callback. Invoking that callback writes
 * the first value into seccion. Because seccion.value is read here, the chips then recompose with
 * the new selection.
 */
package ar.com.beltafen.go.ui.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import ar.com.beltafen.go.ui.comun.ChipFiltro

@OptIn(InternalComposeApi::class)
class SeccionChipItem(
    private val items: List<Pair<String, String>>,
    private val seccion: MutableState<String>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // Bit flags recording whether the scope and the index changed.
        var e = `$changed`
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mask 6 covers the scope. If the caller left those bits at zero, the composer checks the
        // scope and sets 4 if it changed or 2 if it is the same.
        e = if ((`$changed` and 6) == 0) {
            e or (if (`$composer`.changed(`$this$items`)) 4 else 2)
        } else {
            e
        }
        // Mask 48 covers index in the same way, using 32 or 16.
        if ((`$changed` and 48) == 0) {
            e = e or (if (`$composer`.changed(index)) 32 else 16)
        }
        // The body can be skipped only if e and 147 is exactly 146, for example when the caller
        // passes 146. A zero mask with nothing changed yields 18, and the body runs.
        if (`$composer`.shouldExecute(e and 147 != 146, e and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    e,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            run {
                var par = items[index]
                `$composer`.startReplaceGroup(131773731)
                sourceInformation(
                    `$composer`,
                    "C*244@9754L19,244@9715L58:ConfigScreen.kt#gn2dm4",
                )
                var clave = par.first
                var nombre = par.second
                var seleccionada = seccion.value == clave
                sourceInformationMarkerStart(
                    `$composer`,
                    -1519768679,
                    "CC(remember):ConfigScreen.kt#9igjgp",
                )
                // seccion and clave are the remembered action's only inputs. A new
                // SetSeccionAction is built only when one of them changes or nothing is stored
                // yet.
                var changed = `$composer`.changed(seccion) or `$composer`.changed(clave)
                var rememberedValue = `$composer`.rememberedValue()
                if (changed || rememberedValue === Composer.Companion.Empty) {

                    rememberedValue = SetSeccionAction(clave, seccion)

                    `$composer`.updateRememberedValue(rememberedValue)
                }
                sourceInformationMarkerEnd(`$composer`)
                (@Composable { ChipFiltro(nombre, seleccionada, rememberedValue as () -> Unit) } as (Composer, Int) -> Unit)(`$composer`, 0)
                // Must pair with startReplaceGroup above, or the composer's group structure
                // breaks.
                `$composer`.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps this item's earlier output unchanged.
            `$composer`.skipToGroupEnd()
        }
    }
}
