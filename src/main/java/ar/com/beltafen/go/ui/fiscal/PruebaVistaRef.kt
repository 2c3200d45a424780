/*
 * Bundles a FacturacionViewModel as a zero-argument callable that runs its pruebaVista.
 */
package ar.com.beltafen.go.ui.fiscal

import kotlin.jvm.internal.FunctionReferenceImpl

/** Referencia a `pruebaVista()` del ViewModel. */
internal class PruebaVistaRef(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    FacturacionViewModel::class.java,
    "pruebaVista",
    "pruebaVista()V",
    0,
), () -> Any? {
    /**
     * Throws ClassCastException unless the constructor's receiver is a FacturacionViewModel.
     */
    override fun invoke() = (receiver as FacturacionViewModel).pruebaVista()
}
