package ar.com.beltafen.go.ui.fiscal

/**
 * Pasos pendientes para cargar el certificado.
 */
sealed interface PasoCertificado {

    /**
     * Falta la contraseña del .p12. [contenido] retiene el .p12 crudo
     * para reintentar.
     */
    data class FaltaContrasenaDelP12(val contenido: ByteArray) : PasoCertificado

    /**
     * Ya tenemos el certificado; falta la clave.
     */
    data class FaltaLaClave(
        val certificado: ByteArray,
    ) : PasoCertificado

    /** Tenemos certificado y clave; falta la contraseña de la clave. */
    data class FaltaContrasenaDeLaClave(
        val certificado: ByteArray,
        val clave: ByteArray,
    ) : PasoCertificado
}
