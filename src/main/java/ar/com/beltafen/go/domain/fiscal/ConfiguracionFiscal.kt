package ar.com.beltafen.go.domain.fiscal

/** Configuración fiscal editable: ambiente, condición, punto de venta y datos del emisor. */
data class ConfiguracionFiscal(
    val habilitado: Boolean = false,
    val ambiente: AmbienteArca = AmbienteArca.PREDETERMINADO,
    val condicionIva: CondicionIvaEmisor = CondicionIvaEmisor.PREDETERMINADA,
    /** Punto de venta asignado por ARCA. */
    val puntoVenta: Int = 1,
    /** Razón social del emisor; vacía si no se cargó. */
    val razonSocial: String = "",
    /** Inicio de actividades del emisor. */
    val inicioActividades: String = "",
    /** Número de Ingresos Brutos del emisor; vacío si no se cargó. */
    val ingresosBrutos: String = "",
) {
    /** Punto de venta con 5 dígitos, completado con ceros a la izquierda. */
    val puntoVentaVisible: String get() = puntoVenta.toString().padStart(5, '0')
}
