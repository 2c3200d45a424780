package ar.com.beltafen.go.domain.fiscal

/**
 * Un mensaje de AFIP/ARCA, con su código cuando lo informa (p.ej. el "600" de
 * "[600] CUIT representada inválida").
 */
data class MensajeArca(val codigo: String, val texto: String) {
    /**
     * A blank code prints only the text, without an empty "[]" prefix.
     */
    override fun toString(): String =
        if (codigo.isBlank()) texto else "[$codigo] $texto"
}
