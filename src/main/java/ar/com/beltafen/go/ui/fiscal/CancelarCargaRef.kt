/*
 * Bundles a FacturacionViewModel as a zero-argument callable that runs its cancelarCarga.
 */
package ar.com.beltafen.go.ui.fiscal

import kotlin.jvm.internal.FunctionReferenceImpl

/** Referencia a `cancelarCarga()` del ViewModel. */
internal class CancelarCargaRef(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    FacturacionViewModel::class.java,
    "cancelarCarga",
    "cancelarCarga()V",
    0,
), () -> Any? {
    /**
     * Throws ClassCastException unless the constructor's receiver is a FacturacionViewModel.
     */
    override fun invoke() = (receiver as FacturacionViewModel).cancelarCarga()
}
