package ar.com.beltafen.go.ui.fiscal

/** Rango de fechas para el listado de comprobantes. */
enum class RangoComprobantes(val etiqueta: String, val dias: Long) {
    /**
     * Zero days; every other entry's dias matches the number in etiqueta.
     */
    HOY("Hoy", 0L),
    SEMANA("7 días", 7L),
    MES("30 días", 30L),
    TRIMESTRE("90 días", 90L),
}
