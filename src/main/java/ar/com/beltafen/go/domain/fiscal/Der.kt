package ar.com.beltafen.go.domain.fiscal

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.text.Charsets

/**
 * Constructor de bloques DER (reglas restrictivas de ASN.1). Cada función devuelve un TLV
 * (tag, longitud, contenido) listo para encadenar en la estructura exterior.
 *
 * Los bloques se unen en el orden recibido; quien arme un conjunto que deba ir ordenado
 * por sus bytes codificados tiene que ordenarlo antes de pasarlo a [conjunto].
 */
object Der {

    // Etiquetas de tipo (universales y de contexto), identificadores de estructura.
    private const val ENTERO = 0x02
    private const val OCTETOS = 0x04
    private const val NULO = 0x05
    private const val OID = 0x06
    private const val TIEMPO_UTC = 0x17 // UTCTime: YYMMDDHHMMSSZ
    private const val SECUENCIA = 0x30 // constructed
    /**
     * 0x30 and 0x31 already include the constructed bit 0x20, so these tag bytes are written as
     * they are.
     */
    private const val CONJUNTO = 0x31 // constructed

    /** Oids usados por la firma CMS, ya listos en notación decimal punteada. */
    object Oids {
        const val DATOS = "1.2.840.113549.1.7.1"
        const val DATOS_FIRMADOS = "1.2.840.113549.1.7.2"
        const val ATRIBUTO_TIPO_CONTENIDO = "1.2.840.113549.1.9.3"
        const val ATRIBUTO_MOMENTO_FIRMA = "1.2.840.113549.1.9.5"
        const val ATRIBUTO_RESUMEN = "1.2.840.113549.1.9.4"
        const val SHA256 = "2.16.840.1.101.3.4.2.1"
        const val RSA = "1.2.840.113549.1.1.1"
    }

    fun secuencia(vararg partes: ByteArray): ByteArray = etiquetar(SECUENCIA, unir(partes))

    fun conjunto(vararg partes: ByteArray): ByteArray = etiquetar(CONJUNTO, unir(partes))

    fun octetos(contenido: ByteArray): ByteArray = etiquetar(OCTETOS, contenido)

    /**
     * NULL has no content, so its TLV is always the two bytes 05 00.
     */
    fun nulo(): ByteArray = byteArrayOf(NULO.toByte(), 0x00)

    /** BigInteger agrega el octeto 0x00 inicial cuando el bit alto está prendido. */
    fun entero(valor: Long): ByteArray = entero(BigInteger.valueOf(valor))

    /**
     * toByteArray gives the shortest two's-complement form, which DER requires for INTEGER. For
     * example, 128 encodes as 02 02 00 80.
     */
    fun entero(valor: BigInteger): ByteArray = etiquetar(ENTERO, valor.toByteArray())

    /** Momento como UTCTime, formato YYMMDDHHMMSSZ en UTC. */
    fun tiempoUtc(momentoMillis: Long): ByteArray =
        etiquetar(
            TIEMPO_UTC,
            SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date(momentoMillis))
                .toByteArray(Charsets.US_ASCII),
        )

    /** Oid en notación decimal (p. ej. "2.16.840.1.101.3.4.2.1") codificado con sus sub-octetos base-128. */
    fun oid(texto: String): ByteArray {
        // Each arc is parsed as a Long, so a non-numeric arc throws here, before the size check.
        val partes = texto.split('.').map(String::toLong)
        require(partes.size >= 2) { "OID inválido: $texto" }
        val salida = ByteArrayOutputStream()
        // The first two arcs share one byte, first * 40 + second. For example, 1.2 gives 42 (0x2A)
        // and 2.16 gives 96 (0x60). Only sums below 128 fit in the single byte written here.
        salida.write((partes[0] * 40 + partes[1]).toInt())
        partes.drop(2).forEach { sub -> salida.write(base128(sub)) }
        return etiquetar(OID, salida.toByteArray())
    }

    /**
     * Etiqueta de contexto `[número]`, marcada como construida porque envuelve estructuras.
     */
    fun contexto(numero: Int, vararg partes: ByteArray): ByteArray =
        etiquetar(0xA0 or numero, unir(partes))

    /**
     * Reescribe el identificador de un bloque ya armado sin tocar su contenido — lo que pide el
     * CMS: los atributos firmados se firman como [conjunto], pero van en la salida como
     * `[0] IMPLICIT`.
     */
    fun reetiquetar(bloque: ByteArray, nuevaEtiqueta: Int): ByteArray {
        require(bloque.isNotEmpty()) { "No se puede reetiquetar un bloque vacío." }
        // Only the first byte is swapped, and length and content are copied unchanged. The block
        // must start with a one-byte tag, and the new tag must fit in one byte.
        return byteArrayOf(nuevaEtiqueta.toByte()) + bloque.copyOfRange(1, bloque.size)
    }

    /** `SEQUENCE { OID, NULL }`: identificador de algoritmo con parámetros nulos. */
    fun algoritmo(oidTexto: String): ByteArray = secuencia(oid(oidTexto), nulo())

    private fun etiquetar(etiqueta: Int, contenido: ByteArray): ByteArray =
        byteArrayOf(etiqueta.toByte()) + longitud(contenido.size) + contenido

    /** Longitud DER: forma corta (< 128) o forma larga con octeto 0x80 | cantidad de octetos. */
    internal fun longitud(valor: Int): ByteArray = when {
        // In the short form, one byte holds lengths 0 to 127.
        valor < 0x80 -> byteArrayOf(valor.toByte())
        else -> {
            val octetos = ArrayDeque<Int>()
            var residuo = valor
            while (residuo > 0) {
                // Length bytes are collected most significant first, and the lead byte counts
                // them. For example, 300 becomes 82 01 2C.
                octetos.addFirst(residuo and 0xFF)
                residuo = residuo ushr 8
            }
            ByteArrayOutputStream()
                .apply {
                    write(0x80 or octetos.size)
                    octetos.forEach(::write)
                }.toByteArray()
        }
    }

    /** Sub-octetos base-128: 7 bits por octeto, el bit alto prendido menos en el último. */
    private fun base128(valor: Long): ByteArray {
        // Zero would skip the loop, so it is written directly as a single 0 byte.
        if (valor == 0L) return byteArrayOf(0)
        val octetos = ArrayDeque<Int>()
        var residuo = valor
        var ultimo = true
        while (residuo > 0) {
            // 7-bit groups are taken from the low end and prepended, so only the final byte lacks
            // 0x80. For example, 840 gives 86 48.
            var octeto = (residuo and 0x7F).toInt()
            if (!ultimo) octeto = octeto or 0x80
            octetos.addFirst(octeto)
            ultimo = false
            residuo = residuo ushr 7
        }
        return octetos.map { it.toByte() }.toByteArray()
    }

    private fun unir(partes: Array<out ByteArray>): ByteArray {
        val salida = ByteArrayOutputStream()
        partes.forEach(salida::write)
        return salida.toByteArray()
    }
}
