package ar.com.beltafen.go.ui.reposicion

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import ar.com.beltafen.go.data.db.ReposicionFila

/**
 * Row content for one planilla entry: reads the ReposicionFila at index and draws
 * RenglonReposicion with five cached callbacks.
 */
class ListaPlanillaItemContent(
    private val items: List<ReposicionFila>,
    private val vmInlined: ReposicionViewModel,
    private val onEditarInlined: (Long) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // A verdict for scope already present in the caller's mask is kept. Otherwise the composer
        // decides, with 4 for changed and 2 for unchanged.
        if ((changed and 6) == 0) {
            dirty =
                dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Same rule for index in the next bit pair: 32 for changed, 16 for unchanged.
        if ((changed and 48) == 0) {
            dirty =
                dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Runs the row unless neither scope nor index changed and skipping is allowed
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // index must lie within items, and an out-of-range index throws.
            val fila = items.get(index)
            // Must be closed by endReplaceGroup below; the two calls always pair.
            composer.startReplaceGroup(1395342366)
            sourceInformation(
                composer,
                "CN(fila)*347@14075L37,348@14145L38,349@14216L35,350@14284L46,351@14363L34,345@13993L422:ReposicionScreen.kt#scsert"
            )
            sourceInformationMarkerStart(
                composer,
                1153391940,
                "CC(remember):ReposicionScreen.kt#9igjgp"
            )
            // Uses `or`, not `||`, so both change checks always run. Each check consumes a slot,
            // and skipping one would misalign the slots read after it.
            val invalid = composer.changedInstance(vmInlined) or composer
                .changed(fila)
            // The lambda is rebuilt only when the view model instance or the fila changes, so it
            // always acts on the current row's articuloId.
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                val value = {
                    vmInlined.sumarUno(fila.item.articuloId)
                    Unit
                }
                composer.updateRememberedValue(value)
                remembered = value
            }
            val onSumar: () -> Unit = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            // The five cached blocks are read in a fixed order. Reordering them or making one
            // conditional shifts which stored value each rememberedValue returns.
            sourceInformationMarkerStart(
                composer,
                1153394181,
                "CC(remember):ReposicionScreen.kt#9igjgp"
            )
            val invalid2 = composer.changedInstance(vmInlined) or composer
                .changed(fila)
            var remembered2 = composer.rememberedValue()
            if (invalid2 || remembered2 === Composer.Empty) {
                val value2 = {
                    vmInlined.restarUno(fila.item.articuloId)
                    Unit
                }
                composer.updateRememberedValue(value2)
                remembered2 = value2
            }
            val onRestar: () -> Unit = remembered2 as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(
                composer,
                1153396450,
                "CC(remember):ReposicionScreen.kt#9igjgp"
            )
            val invalid3 = composer.changedInstance(vmInlined) or composer
                .changed(fila)
            var remembered3 = composer.rememberedValue()
            if (invalid3 || remembered3 === Composer.Empty) {
                val value3 = {
                    vmInlined.quitar(fila.item.articuloId)
                    Unit
                }
                composer.updateRememberedValue(value3)
                remembered3 = value3
            }
            val onQuitarItem: () -> Unit = remembered3 as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(
                composer,
                1153398637,
                "CC(remember):ReposicionScreen.kt#9igjgp"
            )
            val invalid4 = composer.changedInstance(vmInlined) or composer
                .changed(fila)
            var remembered4 = composer.rememberedValue()
            if (invalid4 || remembered4 === Composer.Empty) {
                val value4 =
                    { precio: Long ->
                        vmInlined.onPrecioFinal(fila.item.articuloId, precio)
                        Unit
                    }
                composer.updateRememberedValue(value4)
                remembered4 = value4
            }
            val onCambioPrecio: (Long) -> Unit = remembered4 as (Long) -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(
                composer,
                1153401153,
                "CC(remember):ReposicionScreen.kt#9igjgp"
            )
            // The edit callback is keyed on onEditarInlined rather than on the view model.
            val invalid5 = composer.changed(onEditarInlined) or composer
                .changed(fila)
            var remembered5 = composer.rememberedValue()
            if (invalid5 || remembered5 === Composer.Empty) {
                val value5 =
                    {
                        onEditarInlined(fila.item.articuloId)
                        Unit
                    }
                composer.updateRememberedValue(value5)
                remembered5 = value5
            }
            val onEditarFila: () -> Unit = remembered5 as () -> Unit
            sourceInformationMarkerEnd(composer)
            // The trailing 0 passes no change hints, so RenglonReposicion checks each argument
            // itself.
            RenglonReposicion(
                fila,
                onSumar,
                onRestar,
                onQuitarItem,
                onCambioPrecio,
                onEditarFila,
                composer,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the row's previous content and cached callbacks as they were.
            composer.skipToGroupEnd()
        }
    }
}
