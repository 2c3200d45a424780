package ar.com.beltafen.go.core

/**
 * Normalización y validación de códigos de barras.
 *
 * La validación es informativa: los códigos no numéricos o de largos sin
 * checksum reconocible se consideran válidos.
 */
object CodigoBarras {

    /** Trim + quita todos los espacios/tabs internos. */
    fun normalizar(valor: String?): String =
        valor?.trim()?.replace("\\s+".toRegex(), "") ?: ""

    /**
     * Empty input counts as non-numeric, so verificadorValido returns true for it.
     */
    private fun esNumerico(codigo: String): Boolean =
        codigo.isNotEmpty() && codigo.all { it.isDigit() }

    /**
     * ¿El verificador cuadra con el algoritmo mod-10?
     *  - EAN-13 (13 dígitos), UPC-A (12), DUN-14 (14): estándar.
     *  - 8 dígitos: como EAN-8, o si no cuadra, expandido desde UPC-E a UPC-A.
     *  - Otros largos: no hay checksum reconocible → se asume válido.
     */
    fun verificadorValido(codigo: String): Boolean {
        val c = normalizar(codigo)
        if (!esNumerico(c)) return true // códigos alfanuméricos (CODE128/39) no usan mod-10
        return when (c.length) {
            13 -> moduloDiez(c)
            12 -> moduloDiez(c)
            14 -> moduloDiez(c)
            // EAN-8 is tried first, and the UPC-E reading is only a fallback. The expansion keeps
            // the original eighth digit as its check digit, so that same digit is tested against
            // the 12-digit body.
            8 -> moduloDiez(c) || expandirUpcE(c)?.let { moduloDiez(it) } == true
            else -> true
        }
    }

    /** Checksum mod-10 GS1: pesos 3,1,3,1... desde la derecha, sin contar el dígito verificador. */
    private fun moduloDiez(codigo: String): Boolean {
        val dig = codigo.map { it - '0' }
        val verificador = dig.last()
        val cuerpo = dig.dropLast(1)
        var suma = 0
        var peso = 3
        // Weight 3 goes on the body digit nearest the check digit. Example: UPC-A 036000291452 has
        // a body sum of 58, and 10 − 8 = 2 matches the last digit.
        for (i in cuerpo.indices.reversed()) {
            suma += cuerpo[i] * peso
            peso = if (peso == 3) 1 else 3
        }
        // The outer % 10 turns a sum that is already a multiple of 10 into 0 instead of 10.
        val esperado = (10 - (suma % 10)) % 10
        return esperado == verificador
    }

    /**
     * Variantes a probar contra el catálogo, en orden (sin repetidos):
     *  1. Tal cual (normalizado).
     *  2. Si tiene 12 dígitos: con cero a la izquierda (EAN-13); si tiene 13
     *     y empieza con cero: sin ese cero.
     *  3. Si es UPC-E de 8 dígitos y la expansión tiene verificador válido:
     *     la versión UPC-A expandida, y también con cero adelante.
     */
    fun variantes(codigo: String): List<String> {
        val base = normalizar(codigo)
        if (base.isEmpty()) return emptyList()
        // An insertion-ordered set keeps the variants in priority order and drops duplicates.
        val out = linkedSetOf(base)
        if (!esNumerico(base)) return out.toList()
        when (base.length) {
            12 -> out.add("0$base") // UPC-A ↔ EAN-13
            13 -> if (base.startsWith("0")) out.add(base.substring(1))
            // The 12-digit expansion and its 13-digit form are added only when the expansion's
            // check digit verifies.
            8 -> expandirUpcE(base)?.takeIf { moduloDiez(it) }?.let { expandida ->
                out.add(expandida)
                out.add("0$expandida")
            }
        }
        return out.toList()
    }

    /**
     * UPC-E (8 dígitos, número system 0 o 1) → UPC-A expandido (12 dígitos).
     * Devuelve null si no cumple el formato esperado.
     */
    fun expandirUpcE(codigo: String): String? {
        if (codigo.length != 8 || !esNumerico(codigo)) return null
        val nsf = codigo[0]
        if (nsf != '0' && nsf != '1') return null
        val seis = codigo.substring(1, 7)
        val verif = codigo[7]
        // The sixth payload digit selects where the zeros are inserted.
        val m = seis.substring(5)
        // Every branch yields 10 digits, so with the number system and check digit the result
        // always has 12. Example: 01234565 ends its payload in 6, giving 012345000065.
        val expandido = when (m) {
            "0", "1", "2" -> seis.substring(0, 2) + m + "0000" + seis.substring(2, 5)
            "3" -> seis.substring(0, 3) + "00000" + seis.substring(3, 5)
            "4" -> seis.substring(0, 4) + "00000" + seis[4]
            else -> seis.substring(0, 5) + "0000" + m
        }
        return "$nsf$expandido$verif"
    }

    /**
     * Forma canónica preferida: si es numérico de 12 dígitos (UPC-A), el
     * EAN-13 con cero adelante; si no, el normalizado como está.
     */
    fun formaPreferida(codigo: String): String {
        val c = normalizar(codigo)
        return when {
            // This uses the same zero prefix as the 12-digit case in variantes, so the preferred
            // form is always one of the lookup variants.
            c.length == 12 && esNumerico(c) -> "0$c"
            else -> c
        }
    }
}
