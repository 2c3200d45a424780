package ar.com.beltafen.go.data.db.entity

/** Tipo de movimiento de la cuenta corriente de un cliente. */
enum class TipoMovimientoCc(val etiqueta: String) {
    VENTA("Venta"),
    RECIBO("Recibo"),
    /**
     * Per the labels, a debit favors the business and a credit favors the customer.
     */
    AJUSTE_DEBITO("Ajuste a favor del comercio"),
    AJUSTE_CREDITO("Ajuste a favor del cliente"),
    SALDO_INICIAL("Saldo inicial")
}
