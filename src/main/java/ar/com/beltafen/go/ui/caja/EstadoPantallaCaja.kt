/*
 * Holds one snapshot of the cash screen's data: cash status, movements, payment methods, history
 * and an optional message.
 */
package ar.com.beltafen.go.ui.caja

import ar.com.beltafen.go.data.db.entity.Caja
import ar.com.beltafen.go.data.db.entity.CajaMovimiento
import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.domain.EstadoCaja

/**
 * Every field has a default, so EstadoPantallaCaja() is a complete starting state.
 */
data class EstadoPantallaCaja(
  val caja: EstadoCaja = EstadoCaja(null),
  val movimientos: List<CajaMovimiento> = emptyList(),
  val medios: List<MedioPago> = emptyList(),
  val historial: List<Caja> = emptyList(),
  val mensaje: String? = null,
)
