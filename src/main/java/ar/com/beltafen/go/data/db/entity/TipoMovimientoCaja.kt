package ar.com.beltafen.go.data.db.entity

// =========================================================
// Enums de clasificación
// =========================================================

/** Tipo de movimiento de caja, con su etiqueta para mostrar. */
enum class TipoMovimientoCaja(val etiqueta: String) {
    APERTURA("Apertura"),
    VENTA("Venta"),
    COBRANZA("Cobranza"),
    INGRESO("Ingreso"),
    EGRESO("Egreso"),
    /**
     * The label carries the accented display text, while the constant name stays plain ASCII.
     */
    ANULACION("Anulación")
}
