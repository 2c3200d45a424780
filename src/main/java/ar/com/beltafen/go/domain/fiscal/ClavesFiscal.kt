package ar.com.beltafen.go.domain.fiscal

/**
 * Claves de la tabla `configuracion` donde vive la configuración fiscal.
 */
object ClavesFiscal {
    /** "1" cuando el operador eligió emitir con ARCA. */
    const val HABILITADO = "fiscal_habilitado"

    /** [AmbienteArca.name]. */
    const val AMBIENTE = "fiscal_ambiente"

    /** [CondicionIvaEmisor.name]. */
    const val CONDICION_IVA = "fiscal_condicion_iva"

    /** Punto de venta, como número. */
    const val PUNTO_VENTA = "fiscal_punto_venta"

    // Identidad del emisor.
    const val RAZON_SOCIAL = "fiscal_razon_social"
    /**
     * Saved as free text with no format check. A missing key reads back as an empty string.
     */
    const val INICIO_ACTIVIDADES = "fiscal_inicio_actividades"
    const val INGRESOS_BRUTOS = "fiscal_ingresos_brutos"
}
