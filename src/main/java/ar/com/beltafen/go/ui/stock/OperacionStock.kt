package ar.com.beltafen.go.ui.stock

/** Tipos de operación de stock. */
enum class OperacionStock(val etiqueta: String) {
    /**
     * Each etiqueta is the display label, separate from the constant name.
     */
    INGRESO("Ingreso"),
    EGRESO("Egreso"),
    CONTEO("Ajuste por conteo"),
    TRANSFERENCIA("Transferencia")
}
