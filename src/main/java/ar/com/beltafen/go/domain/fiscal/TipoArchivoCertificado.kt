package ar.com.beltafen.go.domain.fiscal

/** Qué trae un archivo elegido para el certificado, reconocido por su contenido. */
enum class TipoArchivoCertificado {
    /** Sólo el certificado (.crt / .pem, o DER): falta la clave. */
    CERTIFICADO,
    /** Un PEM con el certificado y la clave privada juntos. */
    CERTIFICADO_CON_CLAVE,
    /** Un contenedor PKCS#12 (.p12 / .pfx), que pide contraseña. */
    PKCS12,
    DESCONOCIDO,
}
