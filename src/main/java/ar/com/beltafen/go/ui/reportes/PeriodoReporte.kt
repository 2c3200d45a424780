package ar.com.beltafen.go.ui.reportes

/** Período del tablero de reportes. */
enum class PeriodoReporte(val etiqueta: String) {
    /**
     * Each etiqueta is the chip text ReportesItemContent shows.
     */
    HOY("Hoy"),
    SEMANA("7 días"),
    MES("Este mes"),
    TRIMESTRE("90 días"),
}
