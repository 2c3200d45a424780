/*
 * Shows a payment method as a filter chip, selected when its id equals the shared medioId, which a
 * click sets to that id.
 */
package ar.com.beltafen.go.ui.caja

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.ui.comun.ChipFiltro

class MedioItemContent(
    private val items: List<MedioPago>,
    private val medioId: MutableState<Long>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        val pago = items[index]
        val nombre = pago.nombre
        val selected = medioId.value == pago.id
        // Keyed on pago, so the callback is rebuilt only when this index holds a different item.
        val onClick = remember(pago) { MedioSelectAction(pago, medioId) }

        ChipFiltro(
            texto = nombre,
            seleccionado = selected,
            onClick = onClick
        )
    }
}
