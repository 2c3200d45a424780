package ar.com.beltafen.go.core

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Todo el dinero se maneja en CENTAVOS (Long). Acá se convierte y se calcula
 * con BigDecimal.
 */
object Dinero {
    const val CERO = 0L

    /** Parsea un texto como "1234,50", "1.234,50", "1234.50", "$ 1 234" → centavos. null si no es válido. */
    fun parsear(texto: String?): Long? = parsearDecimal(texto)?.let { deDecimal(it) }

    fun parsearO(texto: String?, porDefecto: Long = CERO): Long = parsear(texto) ?: porDefecto

    fun parsearDecimal(texto: String?): BigDecimal? {
        if (texto == null) return null
        var limpio = texto.trim()
        if (limpio.isEmpty()) return null
        // A leading '-' or any '(' marks the value as negative. Those characters are then removed
        // by the next filter.
        val negativo = limpio.startsWith("-") || limpio.contains("(")
        // Example: "$ 1 234" becomes "1234".
        limpio = limpio.replace(Regex("[^0-9,.]"), "")
        if (limpio.isEmpty()) return null
        // Heurística: si hay coma y es posterior al último punto, la coma es decimal (es-AR).
        val ultimaComa = limpio.lastIndexOf(',')
        val ultimoPunto = limpio.lastIndexOf('.')
        // A comma after the last dot is decimal: "1.234,50" gives 1234.50. Otherwise commas are
        // thousands separators: "1,234.50" gives 1234.50. A lone comma or a lone dot is always
        // decimal: "1,234" and "1.234" both give 1.234.
        val normalizado = if (ultimaComa >= 0 && ultimaComa > ultimoPunto) {
            limpio.replace(".", "").replace(',', '.')
        } else {
            limpio.replace(",", "")
        }
        // More than one remaining dot, as in "1.234.567", fails to parse and yields null.
        val valor = normalizado.toBigDecimalOrNull() ?: return null
        return if (negativo) valor.abs().negate() else valor
    }

    /** Convierte un decimal en pesos a centavos (redondeo al centavo). */
    fun deDecimal(valor: BigDecimal): Long =
        valor.setScale(2, RoundingMode.HALF_UP).movePointRight(2).toLong()

    /**
     * BigDecimal.valueOf(Double) goes through the double's decimal text, so 0.1 becomes exactly
     * 0.1, not its binary expansion.
     */
    fun deDouble(valor: Double): Long = deDecimal(BigDecimal.valueOf(valor))

    fun aDecimal(centavos: Long): BigDecimal = BigDecimal.valueOf(centavos).movePointLeft(2)

    /** Monto total = precio unitario × cantidad (redondeado al centavo). */
    fun porCantidad(precioCentavos: Long, cantidad: Double): Long =
        BigDecimal.valueOf(precioCentavos)
            .multiply(BigDecimal.valueOf(cantidad))
            .setScale(0, RoundingMode.HALF_UP)
            .toLong()

    /** Aplica un porcentaje (recargo/descuento) sobre un monto. */
    fun aplicarPorcentaje(centavos: Long, porcentaje: Double): Long =
        BigDecimal.valueOf(centavos)
            .multiply(BigDecimal.ONE.add(BigDecimal.valueOf(porcentaje).divide(BigDecimal.valueOf(100))))
            .setScale(0, RoundingMode.HALF_UP)
            .toLong()

    /** La parte que representa un porcentaje sobre un monto (sin aplicarlo). */
    fun porcentajeDe(centavos: Long, porcentaje: Double): Long =
        BigDecimal.valueOf(centavos)
            .multiply(BigDecimal.valueOf(porcentaje))
            .divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP)
            .toLong()

    // ---- Márgenes de ganancia / listas de precio ----

    /** PrecioVenta = Costo × (1 + margen%/100). */
    fun precioDesdeCostoYMargen(costoCentavos: Long, margen: Double): Long =
        aplicarPorcentaje(costoCentavos, margen)

    /** Margen% = (PrecioVenta / Costo − 1) × 100, a 2 decimales. 0 si no hay costo. */
    fun margenDesdeCostoYPrecio(costoCentavos: Long, precioCentavos: Long): Double {
        // A zero or negative cost gives 0 instead of dividing by zero.
        if (costoCentavos <= 0) return 0.0
        // The ratio is kept to 8 decimals before the final rounding to 2. Example: cost 1000 and
        // price 1250 give 1.25, so the margin is 25.00.
        val m = BigDecimal.valueOf(precioCentavos)
            .divide(BigDecimal.valueOf(costoCentavos), 8, RoundingMode.HALF_UP)
            .subtract(BigDecimal.ONE)
            .multiply(BigDecimal.valueOf(100))
            .setScale(2, RoundingMode.HALF_UP)
        return m.toDouble()
    }

    /**
     * Costo estimado dado un precio de venta y un margen.
     * Si el divisor da cero, devuelve el mismo precio.
     */
    fun costoDesdePrecioYMargen(precioCentavos: Long, margen: Double): Long {
        // Example: price 12100 and margin 21 give a divisor of 1.21 and a cost of 10000.
        val divisor = BigDecimal.ONE.add(BigDecimal.valueOf(margen).divide(BigDecimal.valueOf(100)))
        // Only a margin of −100 makes the divisor zero. compareTo is used because equals would
        // also compare scale.
        if (divisor.compareTo(BigDecimal.ZERO) == 0) return precioCentavos
        return BigDecimal.valueOf(precioCentavos)
            .divide(divisor, 0, RoundingMode.HALF_UP)
            .toLong()
    }

    /**
     * Redondea centavos según el modo indicado.
     * Sin redondeo devuelve el mismo valor; con cualquiera de los modos
     * devuelve el múltiplo más cercano (entero, decena, cincuentena o centena).
     */
    fun redondearA(centavos: Long, modo: ar.com.beltafen.go.core.RedondeoPrecio): Long =
        when (modo) {
            // ENTERO rounds to whole pesos (100 centavos), DECENA to 10 pesos, CINCUENTA to 50 and
            // CIEN to 100.
            ar.com.beltafen.go.core.RedondeoPrecio.NINGUNO -> centavos
            ar.com.beltafen.go.core.RedondeoPrecio.ENTERO -> redondearMultiplo(centavos, 100)
            ar.com.beltafen.go.core.RedondeoPrecio.DECENA -> redondearMultiplo(centavos, 1000)
            ar.com.beltafen.go.core.RedondeoPrecio.CINCUENTA -> redondearMultiplo(centavos, 5000)
            ar.com.beltafen.go.core.RedondeoPrecio.CIEN -> redondearMultiplo(centavos, 10000)
        }

    /** Redondeo half-up al múltiplo más cercano (en centavos), simétrico en negativos. */
    private fun redondearMultiplo(centavos: Long, multiplo: Long): Long {
        // A multiple of 1 or less leaves the amount unchanged.
        if (multiplo <= 1) return centavos
        val signo = if (centavos < 0) -1L else 1L
        val abs = kotlin.math.abs(centavos)
        val resto = abs % multiplo
        // Ties round away from zero: 1250 gives 1300 and 1249 gives 1200. The sign is reapplied
        // afterwards, so -1250 gives -1300.
        val redondeado = if (2 * resto >= multiplo) abs + (multiplo - resto) else abs - resto
        return signo * redondeado
    }

    fun aDouble(centavos: Long): Double = centavos / 100.0
}
