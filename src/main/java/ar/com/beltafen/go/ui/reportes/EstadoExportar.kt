/*
 * Holds the export screen's state: the chosen period, the selected contents, a busy flag and an
 * optional message, and turns the period into a date range that ends today.
 */
package ar.com.beltafen.go.ui.reportes

import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.domain.ContenidoExportable

data class EstadoExportar(
    val periodo: PeriodoReporte = PeriodoReporte.MES,
    val elegidos: Set<ContenidoExportable> =
        setOf(ContenidoExportable.VENTAS, ContenidoExportable.ARTICULOS),
    val trabajando: Boolean = false,
    val mensaje: String? = null,
) {
    val desde: String
        get() = when (periodo) {
            PeriodoReporte.HOY -> Fechas.diaHoy()
            // Counting today, 6 days back spans 7 days and 89 days back spans 90.
            PeriodoReporte.SEMANA -> Fechas.haceDias(6)
            PeriodoReporte.MES -> Fechas.primerDiaDelMes()
            PeriodoReporte.TRIMESTRE -> Fechas.haceDias(89)
        }
    val hasta: String get() = Fechas.diaHoy()
}
