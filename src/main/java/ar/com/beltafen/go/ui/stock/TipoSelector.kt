/*
 * Each selector kind pairs a title string with its label for all entries.
 */
package ar.com.beltafen.go.ui.stock

enum class TipoSelector(
    val titulo: String,
    val todos: String,
) {
    RUBRO("Filtrar por rubro", "Todos los rubros"),
    MARCA("Filtrar por marca", "Todas las marcas"),
}
