/*
 * Keeps the stock-movements screen state in a StateFlow and reloads the movement list whenever the
 * type or day-range filter changes. Each filter setter writes its value first and then calls
 * recargar, which replaces only the movements list.
 */
package ar.com.beltafen.go.ui.stock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Fechas
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovimientosStockViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoMovimientos())
    val estado: StateFlow<EstadoMovimientos> = _estado.asStateFlow()

    /**
     * The load in progress, if any; recargar cancels it before launching the next one.
     */
    private var carga: Job? = null

    fun recargar() {
        // The filters are read when recargar is called, so with dias = 7 the query runs from seven
        // days ago to today.
        val actual = _estado.value
        carga?.cancel()
        carga = viewModelScope.launch {
            _estado.update {
                it.copy(
                    movimientos = contenedor.stock.movimientos(
                        null,
                        tipo = actual.tipo,
                        desde = Fechas.haceDias(actual.dias.toLong()),
                        hasta = Fechas.diaHoy(),
                        limite = 300
                    )
                )
            }
        }
    }

    fun filtrarTipo(tipo: String) {
        // Updated before recargar so the reload reads the new type.
        _estado.update { it.copy(tipo = tipo) }
        recargar()
    }

    fun filtrarDias(dias: Int) {
        _estado.update { it.copy(dias = dias) }
        recargar()
    }
}
