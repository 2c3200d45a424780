package ar.com.beltafen.go.data.db.entity

/** Tipo de movimiento de stock. [resta] indica si el movimiento descuenta stock. */
enum class TipoMovimientoStock(val etiqueta: String, val resta: Boolean) {
    VENTA("Venta", true),
    INGRESO("Ingreso", false),
    EGRESO("Egreso", true),
    AJUSTE_POSITIVO("Ajuste +", false),
    AJUSTE_NEGATIVO("Ajuste -", true),
    TRANSFERENCIA_SALIDA("Transferencia (salida)", true),
    TRANSFERENCIA_ENTRADA("Transferencia (entrada)", false),
    /**
     * With resta false, a correction is grouped with the movements that add stock, not those that
     * subtract.
     */
    CORRECCION("Corrección", false),
    ANULACION_VENTA("Anulación de venta", false),
    ALTA("Stock inicial", false),
}
