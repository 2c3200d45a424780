package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.data.db.entity.CondicionIva

/**
 * Decisión tributaria A/B/C: el tipo se elige por la condición IVA del emisor
 * y del receptor.
 *
 * Los números son los códigos de comprobante de ARCA.
 */
enum class TipoComprobanteArca(
    val codigo: Int,
    val etiqueta: String,
    val letra: LetraComprobante,
    /** True para notas de crédito. */
    val esNotaCredito: Boolean = false,
) {
    FACTURA_A(1, "Factura A", LetraComprobante.A),
    NOTA_CREDITO_A(3, "Nota de crédito A", LetraComprobante.A, esNotaCredito = true),
    FACTURA_B(6, "Factura B", LetraComprobante.B),
    NOTA_CREDITO_B(8, "Nota de crédito B", LetraComprobante.B, esNotaCredito = true),
    FACTURA_C(11, "Factura C", LetraComprobante.C),
    NOTA_CREDITO_C(13, "Nota de crédito C", LetraComprobante.C, esNotaCredito = true);

    /** Las C no discriminan IVA; las A/B sí. */
    val discriminaIva: Boolean get() = letra != LetraComprobante.C

    /** Nota de crédito de la misma letra que este comprobante. */
    val notaCredito: TipoComprobanteArca get() = when (letra) {
        // Maps by letter only, so a credit note maps to itself: NOTA_CREDITO_B.notaCredito is
        // NOTA_CREDITO_B.
        LetraComprobante.A -> NOTA_CREDITO_A
        LetraComprobante.B -> NOTA_CREDITO_B
        LetraComprobante.C -> NOTA_CREDITO_C
    }

    companion object {
        /**
         * Null for any code not listed.
         */
        fun de(codigo: Int): TipoComprobanteArca? = entries.firstOrNull { it.codigo == codigo }

        /** Tabla A/B/C: emisor RI + receptor RI → A; emisor RI + resto → B; el resto (monotributo/exento) → C. */
        fun factura(emisor: CondicionIvaEmisor, receptor: CondicionIva): TipoComprobanteArca =
            when (emisor) {
                // Only an RI emitter looks at the receptor: A needs both sides RI, and any other
                // receptor condition falls to B.
                CondicionIvaEmisor.RESPONSABLE_INSCRIPTO ->
                    if (receptor == CondicionIva.RESPONSABLE_INSCRIPTO) FACTURA_A else FACTURA_B
                // With no else branch, a new emitter condition stops compiling until it is placed
                // here.
                CondicionIvaEmisor.MONOTRIBUTO,
                CondicionIvaEmisor.EXENTO,
                -> FACTURA_C
            }
    }
}
