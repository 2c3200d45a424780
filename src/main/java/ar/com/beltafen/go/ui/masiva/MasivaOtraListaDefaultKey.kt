package ar.com.beltafen.go.ui.masiva

// contentType por defecto de items(): todos los elementos sin tipo.
internal object MasivaOtraListaDefaultKey : (Any?) -> Void? {
    /**
     * Void? admits only null, so this can never return a type.
     */
    override fun invoke(item: Any?) = null
}
