package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.core.Textos
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscalIva

/**
 * Formato de los Libros IVA Digitales de ventas: DOS archivos por período,
 * campos de ancho fijo sin separadores, numéricos a derecha con ceros, alfas a
 * izquierda con espacios, sin acentos, mayúsculas, importes en centavos sin coma
 * (últimos dos = decimales). Anchos: CBTE 266, ALÍCUOTAS 62.
 */
object IvaDigital {

    /** Nombres fijos de los dos archivos. */
    const val ARCHIVO_CBTE = "LIBRO_IVA_DIGITAL_VENTAS_CBTE.txt"
    const val ARCHIVO_ALICUOTAS = "LIBRO_IVA_DIGITAL_VENTAS_ALICUOTAS.txt"

    /** Fin de línea de ambos archivos: CRLF. */
    const val FIN_LINEA = "\r\n"
    const val LARGO_CBTE = 266
    const val LARGO_ALICUOTAS = 62

    /** Comprador que va cuando el documento es sin identificar. */
    private const val CONSUMIDOR_FINAL = "CONSUMIDOR FINAL"

    /** Código de alícuota 0%. */
    private const val ALICUOTA_CERO = 3

    /** Moneda de los comprobantes de la app: `PES`. */
    private const val MONEDA_PESOS = "PES"

    /** Tipo de cambio: SIEMPRE uno en esta app. */
    private const val TIPO_CAMBIO_UNO = "0001000000"

    /** Código de operación vacío = otras operaciones. */
    private const val OPERACION_NINGUNA = " "

    /** Código de operación `E` = operaciones exentas. */
    private const val OPERACION_EXENTA = "E"

    /** Código de operación `N` = no gravado. */
    private const val OPERACION_NO_GRAVADO = "N"

    /**
     * Contenido de los dos archivos para un período.
     * Si alguna línea no queda exacta en el ancho de su diseño, tira IllegalStateException
     * ANTES de entregar nada.
     */
    fun archivos(libro: LibroIvaVentas): Map<String, String> = mapOf(
        ARCHIVO_CBTE to ventasCbte(libro),
        ARCHIVO_ALICUOTAS to ventasAlicuotas(libro),
    )

    /** Todas las líneas CBTE, cada una con su fin de línea (también la última). */
    fun ventasCbte(libro: LibroIvaVentas): String =
        libro.renglones.joinToString(separator = "") { lineaCbte(it) + FIN_LINEA }

    /** Todas las líneas ALÍCUOTAS. Un comprobante emite ese registro una vez por alícuota. */
    fun ventasAlicuotas(libro: LibroIvaVentas): String =
        libro.renglones.joinToString(separator = "") { renglon ->
            lineasAlicuotas(renglon).joinToString(separator = "") { it + FIN_LINEA }
        }

    /** Una línea del CBTE (266 caracteres, sin fin de línea). */
    fun lineaCbte(renglon: RenglonLibroIva): String {
        val c = renglon.comprobante
        val linea = fecha(c.dia) +                                 // 01  fecha emisión
            numero(c.tipoCodigo.toLong(), 3) +                     // 02  tipo arca
            numero(c.puntoVenta.toLong(), 5) +                     // 03  punto de venta
            numero(c.numero, 20) +                                 // 04  desde
            numero(c.numero, 20) +                                 // 05  hasta (el mismo número)
            numero(c.docTipo.toLong(), 2) +                        // 06  tipo doc comprador
            documento(c.docTipo, c.docNro) +                       // 07  documento
            texto(comprador(c.docTipo, c.clienteNombre), 30) +     // 08  apellido y nombre
            importe(renglon.totalCent) +                           // 09  imp total
            importe(renglon.noGravadoCent) +                       // 10  imp no gravado
            importe(0) +                                           // 11  percepción no categ
            importe(renglon.exentoCent) +                          // 12  imp op exentas
            importe(0) +                                           // 13  percepción nacional
            importe(0) +                                           // 14  percepción II.BB.
            importe(0) +                                           // 15  percepción municipal
            importe(0) +                                           // 16  imp internos
            MONEDA_PESOS +                                         // 17  moneda
            TIPO_CAMBIO_UNO +                                      // 18  tipo cambio
            cantidadAlicuotas(renglon).toString() +                // 19  cant alícuotas (1-9)
            codigoOperacion(renglon) +                             // 20  cod op
            importe(0) +                                           // 21  otros tributos
            numero(0, 8)                                           // 22  vto pago
        // Every padding helper grows rather than truncates when a value is too long, so an
        // oversized number or amount surfaces here as an IllegalStateException instead of shifting
        // later fields. Widths add up to 266: 8+3+5+20+20+2+20+30, then nine amounts of 15, plus
        // 3+10+1+1+8.
        return medido(linea, LARGO_CBTE, c.numeroVisible)
    }

    /** Las líneas ALÍCUOTAS del comprobante: una por alícuota, sin fin de línea. */
    fun lineasAlicuotas(renglon: RenglonLibroIva): List<String> {
        val c = renglon.comprobante
        val alicuotas = renglon.alicuotasFiscales
        // The CBTE line always counts at least one alícuota, so an empty breakdown still has to
        // emit one row here.
        val filas = if (alicuotas.isEmpty()) {
            // Comprobante sin desglose: una fila de 0% sin importes.
            listOf(Triple(ALICUOTA_CERO, 0L, 0L))
        } else {
            alicuotas.map { Triple(it.codigoAlicuota, it.baseCent, it.ivaCent) }
        }
        // Widths 3+5+20+15+4+15 add up to 62; the comprobante number goes in once, since this
        // record has no "hasta" field.
        return filas.map { (codigo, neto, iva) ->
            medido(
                numero(c.tipoCodigo.toLong(), 3) +   // 01  tipo arca
                    numero(c.puntoVenta.toLong(), 5) + // 02  punto de venta
                    numero(c.numero, 20) +             // 03  desde
                    importe(neto) +                    // 04  gravado
                    numero(codigo.toLong(), 4) +       // 05  cod alícuota
                    importe(iva),                      // 06  impuesto liquidado
                LARGO_ALICUOTAS,
                c.numeroVisible,
            )
        }
    }

    /** Cantidad de alícuotas del CBTE: de 1 a 9. */
    fun cantidadAlicuotas(renglon: RenglonLibroIva): Int =
        renglon.alicuotasFiscales.size.coerceIn(1, 9)

    /** Código de operación del CBTE. */
    fun codigoOperacion(renglon: RenglonLibroIva): String = when {
        // Order matters: when sinImpuesto is set but discriminaIva is not, the code is E whatever
        // the amounts, and an exempt amount wins over a non-taxed one when both are present.
        !renglon.sinImpuesto -> OPERACION_NINGUNA
        !renglon.discriminaIva -> OPERACION_EXENTA
        renglon.exentoCent != 0L -> OPERACION_EXENTA
        renglon.noGravadoCent != 0L -> OPERACION_NO_GRAVADO
        else -> OPERACION_NINGUNA
    }

    /** Numérico de 8, fecha `AAAAMMDD` (tal cual sale del campo `dia` de la entidad). */
    fun fecha(dia: String): String =
        dia.filter { it.isDigit() }.takeIf { it.length == 8 } ?: numero(0, 8)

    /** Numérico a derecha, con ceros. Negado cae a 0: el formato no acepta signo. */
    fun numero(valor: Long, largo: Int): String =
        valor.coerceAtLeast(0).toString().padStart(largo, '0')

    /** Alfa a izquierda, con espacios, truncando si se pasa del ancho del campo. */
    fun texto(valor: String?, largo: Int): String =
        Textos.sinAcentos(valor.orEmpty()).uppercase()
            .filter { it.code in 0x20..0x7E } // ASCII imprimible: ñ, símbolos fuera
            .trim()
            .take(largo)
            .padEnd(largo, ' ')

    /**
     * Un importe en centavos → decimales completos sin coma (los dos últimos son
     * decimales). Los negativos se conservan CON signo en el primer carácter.
     */
    fun importe(centavos: Long, largo: Int = 15): String {
        val abs = kotlin.math.abs(centavos).toString()
        // The sign takes one of the digit positions, so the width stays at largo: -1234 gives
        // "-00000000001234" and 1234 gives "000000000001234".
        return if (centavos < 0) "-" + abs.padStart(largo - 1, '0') else abs.padStart(largo, '0')
    }

    /** Documento en 20 dígitos; sin identificar o sin dígitos va en ceros. */
    private fun documento(tipoDoc: Int, nroDocumento: String): String {
        val dígitos = nroDocumento.filter { it.isDigit() }
        return if (tipoDoc == TipoDocumentoArca.SIN_IDENTIFICAR.codigo || dígitos.isEmpty()) {
            numero(0, 20)
        } else {
            // A number longer than 20 digits keeps its rightmost 20.
            dígitos.takeLast(20).padStart(20, '0')
        }
    }

    /** Comprador: a documento sin identificar va consumidor final, si no el nombre del cliente. */
    private fun comprador(tipoDoc: Int, nombre: String): String =
        if (tipoDoc == TipoDocumentoArca.SIN_IDENTIFICAR.codigo) CONSUMIDOR_FINAL else nombre

    /**
     * This lets Int fields and literals such as numero(0, 8) go through the same zero padding
     * without toLong().
     */
    private fun numero(valor: Int, largo: Int): String = numero(valor.toLong(), largo)

    /** Si una línea no quedó del largo exacto, corta con IllegalStateException. */
    private fun medido(linea: String, largo: Int, comprobante: String): String {
        check(linea.length == largo) {
            "El registro del comprobante $comprobante quedó de ${linea.length} caracteres " +
                "y tiene que ser de $largo."
        }
        return linea
    }
}
