/*
 * Forwards each chosen OrdenExistencias to vm.onOrden as a single-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

import ar.com.beltafen.go.domain.OrdenExistencias

internal class OnOrdenRef(private val vm: StockViewModel) : (OrdenExistencias) -> Unit {
    override fun invoke(orden: OrdenExistencias) = vm.onOrden(orden)
}
