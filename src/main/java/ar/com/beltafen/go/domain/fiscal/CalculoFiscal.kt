package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.data.db.entity.AlicuotaIva
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Liquidación fiscal de un comprobante a partir de sus renglones ya gravados.
 *
 * Todo en enteros de centavos.
 */
object CalculoFiscal {

    /**
     * Liquida los renglones según el tipo de comprobante.
     *
     * @param renglones renglones ya con su importe en centavos resuelto
     *   ([RenglonGravado])
     * @param tipo comprobante a emitir
     */
    fun liquidar(
        renglones: List<RenglonGravado>,
        tipo: TipoComprobanteArca,
    ): ImportesFiscales {
        // Includes every line, even no-gravado and exento ones, so in both branches total equals
        // neto gravado + IVA + no gravado + exento.
        val total = renglones.sumOf { it.importeCent }

        // Tipos que no discriminan IVA: todo el total va como neto gravado,
        // sin IVA ni filas por alícuota.
        if (!tipo.discriminaIva) {
            return ImportesFiscales(
                totalCent = total,
                noGravadoCent = 0L,
                netoCent = total,
                exentoCent = 0L,
                ivaCent = 0L,
                alicuotas = emptyList(),
            )
        }

        // Acumulado por tasa, en orden de aparición. No gravado y exento se
        // suman aparte; el resto da una fila por tasa con importe distinto de
        // cero, con el impuesto contenido calculado sobre el total de la tasa.
        val porTasa = renglones.groupBy { it.alicuota }

        val noGravadoCent = porTasa[AlicuotaIva.NO_GRAVADO]?.sumOf { it.importeCent } ?: 0L
        val exentoCent = porTasa[AlicuotaIva.EXENTO]?.sumOf { it.importeCent } ?: 0L

        val porAlicuota = porTasa.entries
            .filter { (alicuota, _) ->
                alicuota != AlicuotaIva.NO_GRAVADO && alicuota != AlicuotaIva.EXENTO
            }
            .mapNotNull { (alicuota, lineas) ->
                val importeCent = lineas.sumOf { it.importeCent }
                // Rates whose lines cancel out, such as a sale and its return, are left out so no
                // zero row is sent.
                if (importeCent == 0L) {
                    null
                } else {
                    // Tax is taken once on the rate's total, not per line, so rounding happens
                    // once per rate. baseCent plus ivaCent always equals importeCent.
                    val ivaCent = impuestoContenido(importeCent, alicuota.porcentaje)
                    AlicuotaLiquidada(
                        alicuota = alicuota,
                        baseCent = importeCent - ivaCent,
                        ivaCent = ivaCent,
                    )
                }
            }
            // Ordenadas por código de ARCA.
            .sortedBy { it.codigoArca }

        val netoGravadoCent = porAlicuota.sumOf { it.baseCent }
        val ivaTotalCent = porAlicuota.sumOf { it.ivaCent }

        return ImportesFiscales(
            totalCent = total,
            noGravadoCent = noGravadoCent,
            netoCent = netoGravadoCent,
            exentoCent = exentoCent,
            ivaCent = ivaTotalCent,
            alicuotas = porAlicuota,
        )
    }

    /**
     * Impuesto contenido en un importe CON el impuesto incluido
     * ([importeCent]) a una tasa [porcentaje], redondeado al centavo
     * (HALF_UP). Con tasa no positiva o importe cero devuelve 0.
     */
    fun impuestoContenido(importeCent: Long, porcentaje: Double): Long {
        // Rate 0 gives no tax, so its row has base equal to the whole amount.
        if (porcentaje <= 0.0 || importeCent == 0L) return 0L
        // valueOf(Double) goes through Double.toString, so a rate like 10.5 enters as exactly
        // 10.5.
        val tasa = BigDecimal.valueOf(porcentaje)
        // The amount already includes tax, so tax = amount × rate / (100 + rate). For example,
        // 12100 cents at 21 gives 12100 × 21 / 121 = 2100, leaving a base of 10000.
        val divisor = BigDecimal.valueOf(100).add(tasa)
        return BigDecimal.valueOf(importeCent)
            .multiply(tasa)
            .divide(divisor, 0, RoundingMode.HALF_UP)
            .toLong()
    }

    /**
     * Centavos → importe para el XML de ARCA en **pesos**, con punto decimal y
     * dos decimales fijos.
     */
    fun importeXml(centavos: Long): String =
        BigDecimal.valueOf(centavos)
            .movePointLeft(2)
            .setScale(2, RoundingMode.HALF_UP)
            .toPlainString()
}
