package ar.com.beltafen.go.core

/**
 * Opciones de redondeo del precio, cada una con su etiqueta para la interfaz.
 */
enum class RedondeoPrecio(val etiqueta: String) {
    /**
     * Declaration order fixes the ordinals and the order of entries.
     */
    NINGUNO("Sin redondear"),
    ENTERO("Al peso"),
    DECENA("Múltiplo de 10"),
    CINCUENTA("Múltiplo de 50"),
    CIEN("Múltiplo de 100");
}
