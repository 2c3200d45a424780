/*
 * Lists the record kinds a user can choose to export, each with a display label and a one-line
 * description.
 */
package ar.com.beltafen.go.domain

/** Qué registros entran en la exportación. */
enum class ContenidoExportable(val etiqueta: String, val detalle: String) {
    VENTAS("Ventas", "Una fila por comprobante, con su total y su ganancia"),
    DETALLE_VENTAS("Detalle de ventas", "Una fila por renglón vendido"),
    ARTICULOS("Artículos", "El catálogo completo con precios y stock"),
    /**
     * This and the next two entries cover only the chosen period, while articles and clients are
     * exported whole.
     */
    STOCK("Movimientos de stock", "Entradas, salidas y ajustes del período"),
    CAJA("Caja", "Todos los movimientos de caja del período"),
    CUENTAS("Cuentas corrientes", "Los movimientos de cuenta corriente del período"),
    CLIENTES("Clientes", "Los clientes con su saldo"),
}
