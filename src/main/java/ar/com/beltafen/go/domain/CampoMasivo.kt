package ar.com.beltafen.go.domain

/** Campo que la actualización masiva de precios puede ajustar. */
enum class CampoMasivo(val etiqueta: String) {
    /**
     * etiqueta is the text shown to the user for each field.
     */
    COSTO("Costo"),
    MARGEN("Margen"),
    PRECIO("Precio final"),
}
