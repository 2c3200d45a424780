/*
 * Loads sales-report figures for a chosen period and publishes them through a StateFlow. Each
 * cargar call marks the state as loading, cancels any earlier load, and works out a day window
 * ending today plus the equal-length window just before it. It then fills the state from
 * contenedor.reportes in a single update.
 */
package ar.com.beltafen.go.ui.reportes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Fechas
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportesViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoReportes())
    val estado: StateFlow<EstadoReportes> = _estado.asStateFlow()
    private var carga: Job? = null

    /**
     * Defaults to the period already in state, so a plain call reloads the current selection.
     */
    fun cargar(periodo: PeriodoReporte = _estado.value.periodo) {
        _estado.update { it.copy(periodo = periodo, cargando = true) }
        // Cancelling the earlier job keeps a slower, stale load from overwriting newer results.
        carga?.cancel()
        carga = viewModelScope.launch {
            val fin = Fechas.diaHoy()
            val dias = when (periodo) {
                PeriodoReporte.HOY -> 0L
                PeriodoReporte.SEMANA -> 6L
                // Counts days from the first of the month to today, so on the 10th this gives 9.
                // If parsing fails, both ends are today, giving 0.
                PeriodoReporte.MES -> ChronoUnit.DAYS.between(
                    Fechas.parsearDia(Fechas.primerDiaDelMes()) ?: Fechas.hoy(), Fechas.hoy()
                )
                PeriodoReporte.TRIMESTRE -> 89L
            }
            val desde = Fechas.haceDias(dias)
            // Misma duración, período inmediatamente anterior
            val finAnterior = Fechas.haceDias(dias + 1)
            // For SEMANA, dias is 6: the current window is days 6 to 0 ago and the previous one is
            // days 13 to 7 ago, both seven days long.
            val desdeAnterior = Fechas.haceDias(dias * 2 + 1)

            val r = contenedor.reportes
            _estado.update {
                it.copy(
                    resumen = r.resumenVentas(desde, fin),
                    resumenAnterior = r.resumenVentas(desdeAnterior, finAnterior),
                    porDia = r.ventasPorDia(desde, fin),
                    masVendidos = r.masVendidos(desde, fin, 12),
                    porRubro = r.ventasPorRubro(desde, fin),
                    porMedio = r.ventasPorMedioPago(desde, fin),
                    porCliente = r.ventasPorCliente(desde, fin, 12),
                    deudores = r.clientesConDeuda(),
                    cobradoCent = r.cobrado(desde, fin),
                    ingresosStock = r.ingresosDeStock(desde, fin),
                    egresosStock = r.egresosDeStock(desde, fin),
                    stockBajo = r.stockBajo(500).size,
                    sinStock = r.sinStock(500).size,
                    cargando = false
                )
            }
        }
    }
}
