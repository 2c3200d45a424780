/*
 * Loads sales for a chosen date range and publishes them as one state flow. Each cargar call marks
 * loading, then fetches up to 200 sales, which of them are invoiced, and a range summary.
 */
package ar.com.beltafen.go.ui.venta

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

class VentasHistorialViewModel(
    private val contenedor: AppContainer,
) : ViewModel() {
    private val _estado = MutableStateFlow(EstadoHistorial())
    val estado: StateFlow<EstadoHistorial> = _estado.asStateFlow()
    private var trabajo: Job? = null

    /**
     * Begins with today's sales, so the screen has data before any user choice.
     */
    init {
        cargar(RangoVentas.HOY)
    }

    fun cargar(rango: RangoVentas) {
        _estado.update { it.copy(rango = rango, cargando = true) }
        // Cancelling the earlier load stops a slow older range from overwriting newer results.
        trabajo?.cancel()
        trabajo = viewModelScope.launch {
            val hoy = Fechas.diaHoy()
            // Every range ends today; SEMANA starts six days back and MES on the month's first
            // day.
            val desde = when (rango) {
                RangoVentas.HOY -> hoy
                RangoVentas.SEMANA -> Fechas.haceDias(6)
                RangoVentas.MES -> Fechas.primerDiaDelMes()
            }
            val listado = contenedor.ventas.listar(desde, hoy, limite = 200)
            val facturadas = contenedor.facturacion.ventasFacturadas(listado.map { it.venta.id })
            _estado.update {
                it.copy(
                    ventas = listado,
                    resumen = contenedor.reportes.resumenVentas(desde, hoy),
                    facturadas = facturadas,
                    cargando = false,
                )
            }
        }
    }
}
