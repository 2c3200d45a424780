package ar.com.beltafen.go.domain.fiscal

/**
 * El Libro IVA Ventas de un período: un comprobante por renglón.
 *
 * Los importes están en centavos y se suman como **enteros**, nunca como `Double`.
 */
data class LibroIvaVentas(
    val desde: String,
    val hasta: String,
    val ambiente: AmbienteArca,
    val cuit: String,
    val razonSocial: String,
    val renglones: List<RenglonLibroIva>,
) {
    val vacio get() = renglones.isEmpty()

    val cantidad get() = renglones.size

    val facturas get() = renglones.count { !it.esNotaCredito }
    val notasCredito get() = renglones.count { it.esNotaCredito }

    // ── Totales ── cada renglón suma con su signo. ──

    val totalCent: Long get() = renglones.sumOf { it.signo * it.totalCent }
    /**
     * Each total is recomputed over every line on each read, and it can be negative when signed
     * lines outweigh the rest.
     */
    val netoGravadoCent: Long get() = renglones.sumOf { it.signo * it.netoGravadoCent }
    val ivaCent: Long get() = renglones.sumOf { it.signo * it.ivaCent }
    val exentoCent: Long get() = renglones.sumOf { it.signo * it.exentoCent }
    val noGravadoCent: Long get() = renglones.sumOf { it.signo * it.noGravadoCent }

    /** Totales del libro por alícuota, ordenados por código. */
    val porAlicuota: List<TotalAlicuota>
        get() {
            // Lines are keyed by codigoAlicuota. The porcentaje kept is the one from the last line
            // with that code.
            val acumulado = linkedMapOf<Int, TotalAlicuota>()
            for (renglon in renglones) {
                for (alicuota in renglon.alicuotasFiscales) {
                    val actual = acumulado[alicuota.codigoAlicuota]
                    acumulado[alicuota.codigoAlicuota] = TotalAlicuota(
                        alicuota.codigoAlicuota,
                        alicuota.porcentaje,
                        (actual?.baseCent ?: 0L) + renglon.signo * alicuota.baseCent,
                        (actual?.ivaCent ?: 0L) + renglon.signo * alicuota.ivaCent,
                    )
                }
            }
            // The result is sorted by code, so the order in which lines were inserted does not
            // matter.
            return acumulado.values.sortedBy { it.codigo }
        }

    /** Los renglones que no cierran. */
    val inconsistentes: List<RenglonLibroIva> get() = renglones.filterNot { it.cierra }
}
