package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.data.db.entity.AlicuotaIva

/** Una alícuota aplicada a una parte de la venta. */
data class AlicuotaLiquidada(
    val alicuota: AlicuotaIva,
    val baseCent: Long,
    val ivaCent: Long,
) {
    /**
     * Read from alicuota on every access, so it always matches the applied rate.
     */
    val codigoArca: Int get() = alicuota.codigoArca
}
