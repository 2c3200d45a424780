/*
 * Defines three sales ranges, each with a text label held in etiqueta.
 */
package ar.com.beltafen.go.ui.venta

enum class RangoVentas(val etiqueta: String) {
    HOY("Hoy"),
    SEMANA("7 días"),
    MES("Mes"),
}
