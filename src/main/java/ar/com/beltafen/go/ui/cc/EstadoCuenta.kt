package ar.com.beltafen.go.ui.cc

import ar.com.beltafen.go.data.db.entity.CcMovimiento
import ar.com.beltafen.go.data.db.entity.Cliente

/** Estado del extracto de un cliente. */
data class EstadoCuenta(
    val cliente: Cliente? = null,
    val movimientos: List<CcMovimiento> = emptyList(),
    val mensaje: String? = null,
)
