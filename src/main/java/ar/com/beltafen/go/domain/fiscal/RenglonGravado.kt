/*
 * Pairs a taxed line amount, in cents, with its VAT rate.
 */
package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.data.db.entity.AlicuotaIva

data class RenglonGravado(val importeCent: Long, val alicuota: AlicuotaIva)
