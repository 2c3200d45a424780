package ar.com.beltafen.go.data.db.entity

/**
 * Cómo se aplica en el stock la cantidad de un artículo que viene en un documento de
 * ingreso.
 */
enum class ModoStock(val etiqueta: String) {

    /** No toca el stock. */
    NINGUNO("No tocar"),

    /** Suma a la existencia actual. */
    SUMAR("Sumar"),

    /** Fija la existencia a ese valor. */
    FIJAR("Dejar en");

    companion object {
        val PREDETERMINADO = SUMAR

        /**
         * Unknown or empty names fall back to SUMAR, so renaming a constant would silently turn
         * stored values into SUMAR.
         */
        fun de(valor: String): ModoStock =
            entries.firstOrNull { it.name == valor } ?: PREDETERMINADO
    }
}
