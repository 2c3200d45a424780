package ar.com.beltafen.go.ui.articulos

// Valor por defecto de items(): siempre devuelve null.
private object ArticulosNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
