package ar.com.beltafen.go.ui.fiscal

import ar.com.beltafen.go.domain.fiscal.AmbienteArca
import ar.com.beltafen.go.domain.fiscal.LibroIvaVentas

import java.time.YearMonth

/**
 * Estado del "Libro IVA Ventas" para un mes dado. `mes` es el mes calendario
 * consultado; los extremos del período se derivan de ahí. Un libro con
 * `hayDatos == false` significa que no hay comprobantes en ese mes.
 */
data class EstadoLibroIva(
    val mes: YearMonth = YearMonth.now(),
    val ambiente: AmbienteArca = AmbienteArca.PREDETERMINADO,
    val libro: LibroIvaVentas? = null,
    val cuitCargado: Boolean = true,
    val cargando: Boolean = true,
    val trabajando: Boolean = false,
    val mensaje: String? = null,
) {
    /**
     * Derived from mes on every read; atEndOfMonth gives day 29 for February of a leap year.
     */
    val desde: String get() = mes.atDay(1).toString() // ISO yyyy-MM-dd
    val hasta: String get() = mes.atEndOfMonth().toString()
    /**
     * monthValue runs 1..12, so subtracting one indexes MESES from zero.
     */
    val etiquetaMes: String
        get() = "${MESES[mes.monthValue - 1]} de ${mes.year}"
    /** El mes siguiente no puede ser futuro. */
    val hayMesSiguiente: Boolean get() = mes < YearMonth.now()
    /**
     * A libro not yet loaded (null) also counts as no data.
     */
    val hayDatos: Boolean get() = libro != null && !libro.vacio

    private companion object {
        val MESES = listOf(
            "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
            "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre",
        )
    }
}
