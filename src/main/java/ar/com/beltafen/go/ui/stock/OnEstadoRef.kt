/*
 * Forwards each chosen EstadoExistencia to vm.onEstado as a single-argument callback object.
 */
package ar.com.beltafen.go.ui.stock

import ar.com.beltafen.go.domain.EstadoExistencia

internal class OnEstadoRef(private val vm: StockViewModel) : (EstadoExistencia) -> Unit {
    override fun invoke(estado: EstadoExistencia) = vm.onEstado(estado)
}
