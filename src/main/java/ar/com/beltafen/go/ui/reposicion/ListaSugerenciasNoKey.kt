package ar.com.beltafen.go.ui.reposicion

// Default content type: every element maps to null
object ListaSugerenciasNoKey : Function1<Any?, Any?> {
    /**
     * Returns null for any element, so every suggestion shares one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
