package ar.com.beltafen.go.domain.fiscal

/** Utilidades de CUIT (Clave Única de Identificación Tributaria). */
object Cuit {
    /**
     * Weights for the first ten digits. The eleventh digit is the verifier.
     */
    private val PESOS = intArrayOf(5, 4, 3, 2, 7, 6, 5, 4, 3, 2)

    /** Solo los dígitos, sin guiones ni espacios. */
    fun soloDigitos(cuit: String?): String = cuit?.filter { it.isDigit() } ?: ""

    /** `true` si el CUIT tiene 11 dígitos y el verificador (módulo 11) es correcto. */
    fun valido(cuit: String?): Boolean {
        // Non-digits are dropped first, so "20-12345678-6" and "20123456786" validate alike.
        val d = soloDigitos(cuit)
        if (d.length != 11) return false
        var suma = 0
        for (i in PESOS.indices) suma += PESOS[i] * (d[i] - '0')
        val resto = suma % 11
        // 20-12345678: the weighted sum is 148, 148 % 11 = 5, and the verifier is 6. A remainder
        // of 1 maps to 9, not 10.
        val esperado = when (resto) {
            0 -> 0
            1 -> 9
            else -> 11 - resto
        }
        return esperado == (d[10] - '0')
    }

    /** Con 11 dígitos se muestra como XX-XXXXXXXX-X; si no, el texto tal cual. */
    fun visible(cuit: String?): String {
        val d = soloDigitos(cuit)
        // Returns the caller's original text, not the filtered digits.
        if (d.length != 11) return cuit ?: ""
        return "${d.take(2)}-${d.substring(2, 10)}-${d.last()}"
    }
}
