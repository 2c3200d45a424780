package ar.com.beltafen.go.ui.stock

import ar.com.beltafen.go.data.db.MovimientoStockListado

/** Listado de movimientos de stock: tipo elegido, días hacia atrás y los movimientos cargados. */
data class EstadoMovimientos(
    val tipo: String = "", val dias: Int = 7,
    val movimientos: List<MovimientoStockListado> = emptyList(),
)
