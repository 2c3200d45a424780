package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscalIva

/**
 * Un renglón del Libro IVA de ventas.
 *
 * Transporta el comprobante junto con sus alícuotas. Si el tipo de comprobante
 * **no discrimina IVA**, en estas columnas el IVA es cero y todo va a la
 * columna "Exento". Las notas de crédito tienen signo negativo.
 */
data class RenglonLibroIva(
    val comprobante: ComprobanteFiscal,
    val alicuotas: List<ComprobanteFiscalIva>
) {
    val esNotaCredito: Boolean get() = comprobante.esNotaCredito

    /** Las NC restan. */
    val signo: Int get() = if (esNotaCredito) -1 else 1

    /**
     * Resolved again on every read. A null result makes discriminaIva fall back to true.
     */
    private val tipo get() = TipoComprobanteArca.de(comprobante.tipoCodigo)

    /** Si el tipo es desconocido, se asume que discrimina IVA. */
    val discriminaIva: Boolean get() = tipo?.discriminaIva ?: true

    /**
     * Amounts are returned as stored; none of these getters applies signo.
     */
    val totalCent: Long get() = comprobante.totalCent

    /** Neto gravado al IVA. Cero si el tipo no discrimina IVA. */
    val netoGravadoCent: Long
        get() = if (discriminaIva) comprobante.netoCent else 0L

    val ivaCent: Long
        get() = if (discriminaIva) comprobante.ivaCent else 0L

    /** Exento. En los tipos que no discriminan IVA, todo el total va acá. */
    val exentoCent: Long
        get() = if (discriminaIva) comprobante.exentoCent else comprobante.totalCent

    /**
     * Without discriminated VAT only exento is non-zero, so cierra reduces to total == total: a
     * 1210 total gives exento 1210 and the rest 0.
     */
    val noGravadoCent: Long
        get() = if (discriminaIva) comprobante.noGravadoCent else 0L

    /** Alícuotas reales del comprobante. Vacío para los tipos sin IVA discriminado. */
    val alicuotasFiscales: List<ComprobanteFiscalIva>
        get() = if (discriminaIva) alicuotas else emptyList()

    /** El comprobante no lleva IVA (ninguna alícuota mayor a 0%). */
    val sinImpuesto: Boolean
        get() = alicuotasFiscales.none { it.porcentaje > 0.0 }

    /** La fila cierra: el total = neto + IVA + exento + no gravado. */
    val cierra: Boolean
        get() = totalCent == netoGravadoCent + ivaCent + exentoCent + noGravadoCent
}
