/*
 * Draws one DisenoInicio entry of a lazy list. Given the item scope, an index, the composer and a
 * changed mask, it takes items[index] and marks it selected when its clave equals
 * estado.value.comercio.disenoInicio. It then shows TarjetaDisenoInicio, with a remembered
 * CambiarDisenoAction as alElegir. The mask decides whether the body runs or the earlier output
 * for the item is kept.
 */
package ar.com.beltafen.go.ui.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import ar.com.beltafen.go.ui.theme.DisenoInicio

@OptIn(InternalComposeApi::class)
class DisenoCardItem(
    private val items: List<DisenoInicio>,
    private val vm: ConfigViewModel,
    private val estado: State<EstadoConfig>,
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
        // Mask 6 holds what the caller knows about the scope. If those bits are zero, the composer
        // compares the scope itself and records 4 when it changed or 2 when it is the same.
        e = if ((`$changed` and 6) == 0) {
            e or (if (`$composer`.changed(`$this$items`)) 4 else 2)
        } else {
            e
        }
        // Mask 48 does the same for index: 32 if it changed, 16 if not.
        if ((`$changed` and 48) == 0) {
            e = e or (if (`$composer`.changed(index)) 32 else 16)
        }
        // Skipping is allowed only when e and 147 equals 146. A caller passing 146 keeps e at 146,
        // so the body may be skipped. A caller passing 0 with nothing changed gives e = 0 or 2 or
        // 16 = 18, so the body still runs.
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
                // index must lie within items, or this lookup throws.
                val diseno = items[index]
                `$composer`.startReplaceGroup(1933646354)
                sourceInformation(
                    `$composer`,
                    "CN(diseno)*403@17542L40,400@17366L238:ConfigScreen.kt#gn2dm4",
                )
                var seleccionada = estado.value.comercio.disenoInicio == diseno.clave
                sourceInformationMarkerStart(
                    `$composer`,
                    339475787,
                    "CC(remember):ConfigScreen.kt#9igjgp",
                )
                // A new CambiarDisenoAction is stored only when vm is another instance, diseno
                // changed, or the slot is still empty. Otherwise the card keeps receiving the same
                // callback object.
                var changed = `$composer`.changedInstance(vm) or `$composer`.changed(diseno)
                var rememberedValue = `$composer`.rememberedValue()
                if (changed || rememberedValue === Composer.Companion.Empty) {

                    rememberedValue = CambiarDisenoAction(vm, diseno)

                    `$composer`.updateRememberedValue(rememberedValue)
                }
                sourceInformationMarkerEnd(`$composer`)
                (@Composable { TarjetaDisenoInicio(diseno = diseno, seleccionada = seleccionada, alElegir = rememberedValue as () -> Unit) } as (Composer, Int) -> Unit)(`$composer`, 0)
                // Closes the group opened by startReplaceGroup above; the two calls must stay
                // paired.
                `$composer`.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
