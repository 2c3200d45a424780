/*
 * Builds a live dashboard state for the shop by merging many database flows into one EstadoPanel.
 * Sales, cash register, customer debt and catalog counts are first grouped into small intermediate
 * flows, because the typed combine overloads take at most five flows. Those four groups are then
 * merged with the shop config.
 */
package ar.com.beltafen.go.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Fechas

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/** Reúne en vivo los KPIs del local desde la base (se actualizan solos). */
class DashboardViewModel(contenedor: AppContainer) : ViewModel() {

    private val db = contenedor.db
    /**
     * Computed once when the ViewModel is created, so the day and month range stay fixed for its
     * lifetime.
     */
    private val dia = Fechas.diaHoy()
    private val desdeMes = Fechas.primerDiaDelMes()

    // Los datos se agrupan en flujos chicos que luego se combinan en el estado.
    private data class DatosCatalogo(val bajo: Int, val sin: Int, val total: Int, val reposicion: Int)

    /**
     * Packs today's summary, the month-to-date summary and today's top five sellers into one
     * Triple.
     */
    private val ventasFlow = combine(
        db.ventaDao().observarResumenDia(dia),
        db.ventaDao().observarResumen(desdeMes, dia),
        db.reporteDao().observarMasVendidosDia(dia, 5)
    ) { hoy, mes, top -> Triple(hoy, mes, top) }

    /**
     * flatMapLatest drops the previous balance subscription whenever the open register changes.
     * With no open register it emits null with a zero balance.
     */
    private val cajaFlow = db.cajaDao().observarAbierta().flatMapLatest { caja ->
        if (caja == null) flowOf(null to 0L)
        else combine(flowOf(caja), db.cajaDao().observarSaldoEfectivo(caja.id)) { c, s -> c to s }
    }

    /**
     * Pairs the number of debtors with their total debt.
     */
    private val clientesFlow = combine(
        db.clienteDao().observarDeudores(),
        db.clienteDao().observarDeudaTotal()
    ) { cantidad, total -> cantidad to total }

    private val stockFlow = combine(
        db.articuloDao().observarStockBajo(),
        db.articuloDao().observarSinStock(),
        db.articuloDao().observarTotalActivos(),
        contenedor.reposicion.observarCantidad()
    ) { bajo, sin, total, repo -> DatosCatalogo(bajo, sin, total, repo) }

    /**
     * Any source update rebuilds the whole panel. Until every source has emitted once, subscribers
     * see the default EstadoPanel. Collection continues for five seconds after the last subscriber
     * leaves.
     */
    val estado: StateFlow<EstadoPanel> = combine(
        ventasFlow,
        cajaFlow,
        clientesFlow,
        stockFlow,
        contenedor.config.observarComercio()
    ) { triple, caja, clientes, cat, config ->
        EstadoPanel(
            hoy = triple.first,
            mes = triple.second,
            caja = caja.first,
            saldoCajaCent = caja.second,
            deudores = clientes.first,
            deudaTotalCent = clientes.second,
            stockBajo = cat.bajo,
            sinStock = cat.sin,
            articulos = cat.total,
            reposicionPendiente = cat.reposicion,
            masVendidos = triple.third,
            nombreComercio = config.nombre,
            disenoInicio = config.disenoInicio
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), EstadoPanel())
}
