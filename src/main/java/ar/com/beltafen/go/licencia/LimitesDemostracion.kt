package ar.com.beltafen.go.licencia

/**
 * Límites del modo demostración de Beltafen Go.
 *
 * Reglas aplicadas por [evaluarAcceso] sobre el periodo demo:
 *  - [DURACION_MS]: vigencia de la demo.
 *  - [ARTICULOS] / [CLIENTES] / [VENTAS_DIARIAS]: topes de la demo.
 */
object LimitesDemostracion {
    /** Días de demo. */
    const val DIAS: Int = 15

    /** Milisegundos de demo (15 días). */
    const val DURACION_MS: Long = DIAS.toLong() * 24L * 60L * 60L * 1000L

    /** Tope de artículos cargados en la demo. */
    const val ARTICULOS: Int = 1000

    /** Tope de clientes cargados en la demo. */
    const val CLIENTES: Int = 10

    /** Tope de ventas por día de calendario en la demo. */
    const val VENTAS_DIARIAS: Int = 10

    /** Un día de calendario en milisegundos (para cuentas del reloj). */
    const val DIA_MS: Long = 24L * 60L * 60L * 1000L

    /**
     * Tolerancia para detectar relojes atrasados (5 minutos): si el reloj
     * actual queda por debajo del máximo observado por más que esto, la
     * demo se corta.
     */
    const val TOLERANCIA_RELOJ_MS: Long = 5L * 60L * 1000L
}
