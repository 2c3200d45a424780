package ar.com.beltafen.go.ui.masiva

/**
 * Fuente de los artículos a modificar. [FILTRO] afecta a cada artículo que el
 * filtro encuentre; [MANUAL] sólo los tildados.
 */
enum class ModoSeleccion(val etiqueta: String) {
    /**
     * Declared first, so FILTRO has ordinal 0 and comes first in entries.
     */
    FILTRO("Todos los del filtro"),
    MANUAL("Sólo los que marque"),
}
