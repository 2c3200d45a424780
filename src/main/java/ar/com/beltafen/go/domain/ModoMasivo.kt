package ar.com.beltafen.go.domain

/** Cómo se aplica un cambio masivo. */
enum class ModoMasivo(val etiqueta: String) {
    /**
     * Reordering these entries changes each one's ordinal and the order of entries.
     */
    AUMENTAR("Aumentar %"),
    DISMINUIR("Disminuir %"),
    ESTABLECER("Establecer en"),
    SUMAR_PUNTOS("Sumar puntos"),
    RESTAR_PUNTOS("Restar puntos"),
}
