/*
 * Holds the state of a fiscal receipt list and reloads it whenever the date range or environment
 * changes. Initialization first reads the configured environment and then loads. Each load cancels
 * the previous one, so only the latest request publishes results.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.domain.fiscal.AmbienteArca

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Consulta de comprobantes fiscales, con filtros por ambiente y período. */
class ComprobantesFiscalesViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoComprobantes())
    val estado: StateFlow<EstadoComprobantes> = _estado.asStateFlow()

    private var carga: Job? = null

    init {
        viewModelScope.launch {
            _estado.update { it.copy(ambiente = contenedor.facturacion.configuracion().ambiente) }
            cargar()
        }
    }

    fun cambiarRango(rango: RangoComprobantes) {
        _estado.update { it.copy(rango = rango) }
        cargar()
    }

    fun cambiarAmbiente(ambiente: AmbienteArca) {
        _estado.update { it.copy(ambiente = ambiente) }
        cargar()
    }

    private fun cargar() {
        // Cancelling the prior job keeps a slow earlier query from overwriting the results for
        // newer filters.
        carga?.cancel()
        carga = viewModelScope.launch {
            _estado.update { it.copy(cargando = true) }
            val actual = _estado.value
            val rango = actual.rango
            // Zero days means today only; otherwise the start is that many days back, and the end
            // is today.
            val desde = if (rango.dias == 0L) Fechas.diaHoy() else Fechas.haceDias(rango.dias)
            val lista = contenedor.facturacion.listar(actual.ambiente, desde, Fechas.diaHoy(), 200)
            // Throws if this load was cancelled during listing, so a superseded load never writes
            // its list.
            ensureActive()
            _estado.update { it.copy(cargando = false, comprobantes = lista) }
        }
    }
}
