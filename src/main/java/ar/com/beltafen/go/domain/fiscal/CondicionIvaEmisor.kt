package ar.com.beltafen.go.domain.fiscal

/**
 * Condición frente al IVA DEL EMISOR —la del vendedor, no la del cliente—.
 */
enum class CondicionIvaEmisor(val etiqueta: String) {
    /**
     * Persistence uses the constant name, so renaming one makes stored values fall back to
     * MONOTRIBUTO.
     */
    RESPONSABLE_INSCRIPTO("Responsable inscripto"),
    MONOTRIBUTO("Monotributista"),
    EXENTO("Exento");

    companion object {
        /** Condición por omisión: monotributo. */
        val PREDETERMINADA = MONOTRIBUTO

        /** Decodifica el valor guardado; ante nulo o desconocido, la predeterminada. */
        fun de(valor: String?): CondicionIvaEmisor =
            entries.firstOrNull { it.name == valor } ?: PREDETERMINADA
    }
}
