package ar.com.beltafen.go.domain

/**
 * Formatos en los que se puede exportar la planilla.
 *
 * @property etiqueta  texto que se muestra al usuario.
 * @property detalle   una línea que explica para qué sirve cada uno.
 * @property extension extensión del archivo.
 * @property tipo      tipo MIME del archivo.
 */
enum class FormatoPlanilla(
    val etiqueta: String,
    val detalle: String,
    val extension: String,
    val tipo: String,
) {
    /**
     * The MIME type is the standard Office Open XML workbook type that goes with the xlsx
     * extension.
     */
    EXCEL(
        etiqueta = "Excel (.xlsx)",
        detalle = "Con una hoja de resumen y los totales",
        extension = "xlsx",
        tipo = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    ),
    /**
     * detalle tells the user the separator is a semicolon, not a comma.
     */
    CSV(
        etiqueta = "CSV",
        detalle = "Texto separado por punto y coma, para cargar en otro sistema",
        extension = "csv",
        tipo = "text/csv",
    ),
}
