package ar.com.beltafen.go.licencia

/** Nivel de protección de la clave del equipo. */
enum class OrigenClave(val valor: String) {
    /**
     * valor is the lowercase text form; DESCONOCIDO also covers failed detection.
     */
    STRONGBOX("strongbox"),
    HARDWARE("hardware"),
    SOFTWARE("software"),
    DESCONOCIDO("desconocido"),
}
