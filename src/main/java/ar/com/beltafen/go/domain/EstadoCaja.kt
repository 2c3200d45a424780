/*
 * Pairs a possibly null register with its cent totals, and answers whether it is open from the
 * register's state text.
 */
package ar.com.beltafen.go.domain

import ar.com.beltafen.go.data.db.TotalPorMedio
import ar.com.beltafen.go.data.db.entity.Caja

/** Estado de la caja con sus totales. */
data class EstadoCaja(
    val caja: Caja?,
    val saldoEfectivoCent: Long = 0,
    val ventasCent: Long = 0,
    val cobranzasCent: Long = 0,
    val ingresosCent: Long = 0,
    val egresosCent: Long = 0,
    val porMedio: List<TotalPorMedio> = emptyList()
) {
    /**
     * A null caja gives false, and only the exact, case-sensitive text "ABIERTA" counts as open.
     */
    val abierta: Boolean get() = caja?.estado == "ABIERTA"
}
