package ar.com.beltafen.go.data.db

import androidx.room.Embedded
import ar.com.beltafen.go.data.db.entity.Venta

/**
 * Venta con sus medios de pago en una línea. [medios] puede ser null.
 */
data class VentaListado(
    @Embedded val venta: Venta,
    val medios: String?
)
