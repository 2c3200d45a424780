package ar.com.beltafen.go.domain.fiscal

/** Resultado de autorización de comprobante. */
object ResultadoArca {
    /**
     * Matched by exact string equality against RespuestaCae.resultado.
     */
    const val APROBADO = "A"
    const val PARCIAL = "P"
    const val RECHAZADO = "R"
}
