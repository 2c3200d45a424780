package ar.com.beltafen.go.ui.caja

import androidx.compose.runtime.MutableState

import ar.com.beltafen.go.data.db.entity.MedioPago

/**
 * Callback del chip: marca este medio de pago como el seleccionado.
 */
internal class MedioSelectAction(
    private val medio: MedioPago,
    private val medioId: MutableState<Long>
) : () -> Unit {
    
    /**
     * Writing the shared state recomposes every chip that reads it, moving the selection.
     */
    override fun invoke() { medioId.value = medio.id }
}
