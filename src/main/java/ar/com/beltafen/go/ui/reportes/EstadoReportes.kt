package ar.com.beltafen.go.ui.reportes

import ar.com.beltafen.go.data.db.ArticuloVendido
import ar.com.beltafen.go.data.db.ResumenDia
import ar.com.beltafen.go.data.db.TotalPorMedio
import ar.com.beltafen.go.data.db.VentaPorCliente
import ar.com.beltafen.go.data.db.VentaPorDia
import ar.com.beltafen.go.data.db.VentaPorRubro
import ar.com.beltafen.go.data.db.entity.Cliente

/**
 * Estado de Reportes: los listados, los totales y el resumen del período.
 */
data class EstadoReportes(
    val periodo: PeriodoReporte = PeriodoReporte.MES,
    val resumen: ResumenDia = ResumenDia(0, 0, 0),
    val resumenAnterior: ResumenDia = ResumenDia(0, 0, 0),
    val porDia: List<VentaPorDia> = emptyList(),
    val masVendidos: List<ArticuloVendido> = emptyList(),
    val porRubro: List<VentaPorRubro> = emptyList(),
    /** Lo cobrado en cada medio. */
    val porMedio: List<TotalPorMedio> = emptyList(),
    val porCliente: List<VentaPorCliente> = emptyList(),
    val deudores: List<Cliente> = emptyList(),
    val cobradoCent: Long = 0,
    val ingresosStock: Double = 0.0,
    val egresosStock: Double = 0.0,
    val stockBajo: Int = 0,
    val sinStock: Int = 0,
    val cargando: Boolean = true,
) {
    /** Utilidad bruta sobre lo facturado (resta el costo de la mercadería). */
    val utilidadCent: Long get() = resumen.totalCent - resumen.costoCent

    /** Ticket promedio: cuánto deja en promedio cada operación. */
    val ticketCent: Long get() = if (resumen.operaciones > 0) resumen.totalCent / resumen.operaciones else 0

    /** Margen de utilidad: qué porcentaje del total es ganancia real. */
    val margenPorcentaje: Double
        get() = if (resumen.totalCent > 0) utilidadCent * 100.0 / resumen.totalCent else 0.0

    /**
     * Variación del total contra el período anterior.
     * `NaN` cuando el anterior no fue positivo: no hay base para comparar.
     */
    val variacion: Double
        get() = if (resumenAnterior.totalCent <= 0) Double.NaN
        else (resumen.totalCent - resumenAnterior.totalCent) * 100.0 /
            resumenAnterior.totalCent
}
