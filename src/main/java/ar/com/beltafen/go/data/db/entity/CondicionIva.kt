package ar.com.beltafen.go.data.db.entity

/**
 * Condición frente al IVA.
 *
 * Se reconoce por nombre ([name]), no por orden ni por etiqueta.
 */
enum class CondicionIva(val etiqueta: String, val codigoArca: Int) {

    CONSUMIDOR_FINAL("Consumidor final", 5),

    RESPONSABLE_INSCRIPTO("Responsable inscripto", 1),

    MONOTRIBUTO("Monotributista", 6),

    EXENTO("Exento", 4);

    companion object {
        /** Condición que aplica por defecto. */
        val PREDETERMINADA = CONSUMIDOR_FINAL

        /**
         * Matches the stored enum name exactly. An unknown, renamed or empty value yields
         * CONSUMIDOR_FINAL instead of throwing.
         */
        fun de(valor: String): CondicionIva =
            entries.firstOrNull { it.name == valor } ?: PREDETERMINADA
    }
}
