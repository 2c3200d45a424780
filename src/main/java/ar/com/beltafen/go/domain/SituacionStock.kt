package ar.com.beltafen.go.domain

/** Situación del stock de un artículo frente a su nivel mínimo. */
enum class SituacionStock(val etiqueta: String) {
    NEGATIVO("Negativo"),
    SIN_STOCK("Sin stock"),
    BAJO_MINIMO("Bajo mínimo"),
    NORMAL("Normal");

    companion object {
        /** Negativo < 0 tiene prioridad sobre todo. Con mínimo 0 no hay bajo mínimo. */
        fun de(stock: Double, minimo: Double): SituacionStock = when {
            stock < 0.0 -> NEGATIVO
            // Only exact zero reaches here, since negatives matched above.
            stock <= 0.0 -> SIN_STOCK
            // Equal counts as low: stock 5 with minimo 5 is BAJO_MINIMO.
            stock <= minimo -> BAJO_MINIMO
            else -> NORMAL
        }
    }
}
