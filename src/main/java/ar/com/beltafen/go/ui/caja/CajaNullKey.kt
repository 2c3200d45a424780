package ar.com.beltafen.go.ui.caja

/** Tipo de contenido por defecto de la lista: siempre null. */
class CajaNullKey : (Any) -> Nothing? {

    /**
     * Null for every item puts all rows under one content type.
     */
    override fun invoke(item: Any): Nothing? = null
}
