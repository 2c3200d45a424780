package ar.com.beltafen.go.domain.fiscal

/**
 * Tipo de documento del receptor (código ARCA).
 */
enum class TipoDocumentoArca(val codigo: Int, val etiqueta: String) {
    CUIT(80, "CUIT"),
    CUIL(86, "CUIL"),
    DNI(96, "DNI"),
    SIN_IDENTIFICAR(99, "Consumidor final");

    companion object {
        /**
         * Null for an unknown code.
         */
        fun de(codigo: Int): TipoDocumentoArca? = entries.firstOrNull { it.codigo == codigo }

        /**
         * Clasifica un número de documento por sus dígitos: 11 dígitos → CUIT (el de una persona
         * lleva el mismo número y prefijo 20/23/24/27 que su CUIL); 7‑8 dígitos → DNI; cualquier
         * otro largo (incluido vacío o nulo) → consumidor final.
         */
        fun porNumero(documento: String?): TipoDocumentoArca {
            // Separators are dropped first, so "20-12345678-9" counts as 11 digits and
            // "12.345.678" as 8.
            val digitos = documento.orEmpty().filter { it.isDigit() }
            return when {
                // Only the length is checked, so any 11 digits count as CUIT.
                digitos.length == 11 -> CUIT
                digitos.length in 7..8 -> DNI
                else -> SIN_IDENTIFICAR
            }
        }
    }
}
