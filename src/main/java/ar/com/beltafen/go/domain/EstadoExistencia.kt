package ar.com.beltafen.go.domain

/** Filtro por estado de existencia. */
enum class EstadoExistencia(val codigo: Int, val etiqueta: String) {
    /**
     * Each codigo is distinct, running 0 to 3 in declaration order.
     */
    TODOS(0, "Todos"),
    CON_STOCK(1, "Con stock"),
    BAJO_MINIMO(2, "Bajo mínimo"),
    SIN_STOCK(3, "Sin stock");
}
