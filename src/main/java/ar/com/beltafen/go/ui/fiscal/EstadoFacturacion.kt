package ar.com.beltafen.go.ui.fiscal

import ar.com.beltafen.go.domain.fiscal.ConfiguracionFiscal
import ar.com.beltafen.go.domain.fiscal.Cuit
import ar.com.beltafen.go.domain.fiscal.DatosCertificado

/** Estado de la vista de configuración de facturación electrónica. */
data class EstadoFacturacion(
    val cargando: Boolean = true,
    val config: ConfiguracionFiscal = ConfiguracionFiscal(),
    val cuitComercio: String = "",
    val certificado: DatosCertificado? = null,
    val certificadoProtegido: Boolean = true,
    val trabajando: Boolean = false,
    /** Resultado de la última prueba de conexión. */
    val resultadoPrueba: String? = null,
    /** Mensaje de confirmación o error a mostrar. */
    val mensaje: String? = null,
    /** Paso del flujo del certificado, o null si no hay ninguno. */
    val paso: PasoCertificado? = null,
) {
    /**
     * Recomputed from cuitComercio on every read and not a constructor field, so copy() with a new
     * CUIT updates it; it is also left out of equals and toString.
     */
    val cuitValido: Boolean get() = Cuit.valido(cuitComercio)
}
