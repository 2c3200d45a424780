/*
 * Stock sort orders; each pairs a numeric code with a label.
 */
package ar.com.beltafen.go.domain

enum class OrdenExistencias(val codigo: Int, val etiqueta: String) {
    DESCRIPCION(0, "Por nombre"),
    MENOR_STOCK(1, "Menor stock"),
    MAYOR_STOCK(2, "Mayor stock"),
    MAYOR_VALOR(3, "Mayor valor"),
}
