package ar.com.beltafen.go.core

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Formato de números estilo Argentina (miles con `.`, decimales con `,`).
 *
 * Los importes llegan como [Long] en centavos (ver [Dinero]).
 */
object Formatos {

    /**
     * Separators are set explicitly, so output uses ',' for decimals and '.' for thousands
     * whatever the locale's own symbols are.
     */
    private val simbolos = DecimalFormatSymbols(Locale("es", "AR")).apply {
        decimalSeparator = ','
        groupingSeparator = '.'
    }
    private val importeFmt = DecimalFormat("#,##0.00", simbolos)
    private val enteroFmt = DecimalFormat("#,##0", simbolos)
    private val cantidadFmt = DecimalFormat("#,##0.###", simbolos)

    /** `$ 1.234,00` (con prefijo, para precios y totales). */
    fun moneda(centavos: Long): String =
        "$ ${importeFmt.format(Dinero.aDecimal(centavos))}"

    /** `1.234,00` sin símbolo (para columnas numéricas). */
    fun importe(centavos: Long): String = importeFmt.format(Dinero.aDecimal(centavos))

    /** `$ 1,2 M` / `$ 34 mil` para cifras grandes en indicadores. */
    fun monedaCorta(centavos: Long): String {
        // Integer division drops the centavos and truncates toward zero, so -150 centavos gives -1
        // peso.
        val pesos = centavos / 100
        return when {
            // Example: 1_250_000 pesos is 1.25, rounded HALF_UP to one decimal, giving "$ 1,3 M".
            kotlin.math.abs(pesos) >= 1_000_000 ->
                "$ ${cantidadFmt.format(
                    BigDecimal.valueOf(pesos)
                        .divide(BigDecimal.valueOf(1_000_000), 1, RoundingMode.HALF_UP)
                )} M"
            // Truncates, so 34_999 pesos prints "$ 34 mil". Below 10_000 pesos the full amount
            // with centavos is shown.
            kotlin.math.abs(pesos) >= 10_000 ->
                "$ ${enteroFmt.format(pesos / 1_000)} mil"
            else -> moneda(centavos)
        }
    }

    /** Cantidad con hasta 3 decimales, sin ceros de cola. */
    fun cantidad(valor: Double): String = cantidadFmt.format(valor)

    fun entero(valor: Int): String = enteroFmt.format(valor)

    fun entero(valor: Long): String = enteroFmt.format(valor)

    /**
     * The value is printed as given and not multiplied by 100, so 12.5 gives "12,50 %".
     */
    fun porcentaje(valor: Double): String = "${importeFmt.format(valor)} %"

    fun plural(cantidad: Int, singular: String, plural: String): String =
        "$cantidad ${if (cantidad == 1) singular else plural}"
}
