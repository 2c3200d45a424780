/*
 * Immutable snapshot of dashboard figures; amounts are whole cents in Long fields, and defaults of
 * zero or empty let a blank panel exist before data loads.
 */
package ar.com.beltafen.go.ui.dashboard

import ar.com.beltafen.go.data.db.ArticuloVendido
import ar.com.beltafen.go.data.db.ResumenDia
import ar.com.beltafen.go.data.db.entity.Caja

data class EstadoPanel(
    val hoy: ResumenDia = ResumenDia(0L, 0L, 0),
    val mes: ResumenDia = ResumenDia(0L, 0L, 0),
    val caja: Caja? = null,
    val saldoCajaCent: Long = 0L,
    val deudores: Int = 0,
    val deudaTotalCent: Long = 0L,
    val stockBajo: Int = 0,
    val sinStock: Int = 0,
    val articulos: Int = 0,
    val reposicionPendiente: Int = 0,
    val masVendidos: List<ArticuloVendido> = emptyList(),
    val nombreComercio: String = "BELTAFEN GO",
    val disenoInicio: String = "equilibrado"
) {
    /**
     * Truncating integer division: 1000 cents over 3 operations gives 333, and no operations gives
     * 0 rather than dividing by zero.
     */
    val ticketPromedioCent: Long
        get() = if (hoy.operaciones > 0) hoy.totalCent / hoy.operaciones else 0L

    val utilidadHoyCent: Long
        get() = hoy.totalCent - hoy.costoCent
}
