package ar.com.beltafen.go.domain.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * Builder de comprobantes térmicos en formato PDF. El ancho de página es
 * configurable (`anchoPt`); por defecto es de 226 pt (ticket de 80 mm).
 * La altura de la página única se calcula según el contenido.
 *
 * Uso:
 * ```
 * val pdf = TicketPdf()
 *     .titulo("Empresa").subtitulo("Dirección")
 *     .imagen("/ruta/logo.png")
 *     .linea("Comprobante de inicio", 7.5f, negrita = true, Alineacion.CENTRO)
 *     .par("Ruta:", "2054") .separador()
 * val archivo = pdf.generar(context, "inicio.pdf")
 * ```
 */
class TicketPdf(private val anchoPt: Int = 226) {

    /** Alineación horizontal de una línea de texto. */
    enum class Alineacion { IZQUIERDA, CENTRO, DERECHA }

    private val margen = 12f

    private sealed interface Bloque {
        data class Texto(val texto: String, val tamano: Float, val negrita: Boolean, val alineacion: Alineacion) : Bloque
        data class DosColumnas(val izquierda: String, val derecha: String, val tamano: Float, val negrita: Boolean) : Bloque
        data class Separador(val doble: Boolean) : Bloque
        data class Espacio(val alto: Float) : Bloque
        data class Imagen(val ruta: String, val altoMaximo: Float) : Bloque
        data class Mapa(val bitmap: Bitmap, val lado: Float) : Bloque
    }

    private val bloques = mutableListOf<Bloque>()

    /** Título principal (más grande y negrita, centrado). */
    fun titulo(texto: String): TicketPdf {
        bloques += Bloque.Texto(texto, 13f, true, Alineacion.CENTRO)
        return this
    }

    /** Subtítulo centrado (razón social, dirección, etc.). */
    fun subtitulo(texto: String): TicketPdf {
        bloques += Bloque.Texto(texto, 9f, false, Alineacion.CENTRO)
        return this
    }

    /** Línea de texto a ancho completo. */
    fun linea(texto: String, tamano: Float = 8.5f, negrita: Boolean = false, alineacion: Alineacion = Alineacion.IZQUIERDA): TicketPdf {
        bloques += Bloque.Texto(texto, tamano, negrita, alineacion)
        return this
    }

    /** Fila de dos columnas (etiqueta a la izquierda, valor a la derecha). */
    fun par(izquierda: String, derecha: String, tamano: Float = 8.5f, negrita: Boolean = false): TicketPdf {
        bloques += Bloque.DosColumnas(izquierda, derecha, tamano, negrita)
        return this
    }

    /** Línea separadora horizontal. `doble` la dibuja más gruesa. */
    fun separador(doble: Boolean = false): TicketPdf {
        bloques += Bloque.Separador(doble)
        return this
    }

    /** Espacio vertical libre, en puntos. */
    fun espacio(alto: Float = 6f): TicketPdf {
        bloques += Bloque.Espacio(alto)
        return this
    }

    /** Imagen (logo) centrada, escalada para caber en el ancho útil y en `altoMaximo`. */
    fun imagen(ruta: String, altoMaximo: Float = 60f): TicketPdf {
        // Only checked when the block is added. The file is decoded later, during drawing.
        if (ruta.isNotBlank() && File(ruta).exists()) bloques += Bloque.Imagen(ruta, altoMaximo)
        return this
    }

    /** Mapa de bits ya generado (por ejemplo, el QR), centrado con un lado de `lado` puntos. */
    fun mapaDeBits(bitmap: Bitmap, lado: Float = 90f): TicketPdf {
        bloques += Bloque.Mapa(bitmap, lado)
        return this
    }

    /**
     * `true` si el par etiqueta/valor entra en una sola línea al tamaño dado.
     */
    fun parEntra(izquierda: String, derecha: String, tamano: Float, negrita: Boolean = false): Boolean {
        val pp = pincel(tamano, negrita)
        // Uses the same rule as the clipping in dibujar: a 6 pt gap between the two columns.
        return pp.measureText(izquierda) <=
            anchoUtil() - pp.measureText(derecha) - 6f
    }

    /** Compone y escribe el PDF en el directorio privado de la app. Devuelve el archivo. */
    fun generar(contexto: Context, nombreArchivo: String): File {
        val dir = File(contexto.filesDir, "comprobantes").apply { mkdirs() }
        val file = File(dir, nombreArchivo)
        val altoTotal = calcularAlto()

        val doc = PdfDocument()
        // toInt() drops the fractional points of the computed height. All blocks go on a single
        // page.
        val pagina = doc.startPage(PdfDocument.PageInfo.Builder(anchoPt, altoTotal.toInt(), 1).create())
        dibujar(pagina.canvas)
        doc.finishPage(pagina)
        // outputStream() overwrites an existing file with the same name.
        file.outputStream().use { doc.writeTo(it) }
        doc.close()
        return file
    }

    // ------------------------------------------------------------------ //
    //  Layout
    // ------------------------------------------------------------------ //

    private fun pincel(tamano: Float, negrita: Boolean) = Paint().apply {
        color = Color.BLACK
        textSize = tamano
        isAntiAlias = true
        typeface = if (negrita) Typeface.create(Typeface.DEFAULT, Typeface.BOLD) else Typeface.DEFAULT
    }

    /**
     * With the default 226 pt width and 12 pt margins, this is 202 pt.
     */
    private fun anchoUtil(): Float = anchoPt - margen * 2

    /**
     * Starts at two margins (top and bottom), while drawing starts at one. Each step here must be
     * at least what the drawing advances for the same block, or content is cut off at the bottom.
     */
    private fun calcularAlto(): Float {
        var y = margen * 2
        for (b in bloques) {
            y += when (b) {
                is Bloque.Texto -> altoDeTexto(b.texto, b.tamano, b.negrita)
                is Bloque.DosColumnas -> b.tamano * 1.6f
                is Bloque.Separador -> 8f
                is Bloque.Espacio -> b.alto
                is Bloque.Imagen -> b.altoMaximo + 6f
                is Bloque.Mapa -> b.lado + 6f
            }
        }
        // The page never drops below 160 pt, even with few blocks.
        return max(y, 160f) // altura mínima razonable
    }

    /** Altura total de un texto ajustado a ancho completo (envolviendo líneas). */
    private fun altoDeTexto(texto: String, tamano: Float, negrita: Boolean): Float {
        val lineas = partir(texto, pincel(tamano, negrita))
        return lineas.size * tamano * 1.45f
    }

    /** Parte `texto` por palabras para que cada línea entre en el ancho útil. */
    private fun partir(texto: String, paint: Paint): List<String> {
        // Empty text still takes one line, so it adds one line height to the total.
        if (texto.isEmpty()) return listOf("")
        val resultado = mutableListOf<String>()
        var actual = StringBuilder()
        // Splits on single spaces only, so repeated spaces produce empty words.
        for (palabra in texto.split(" ")) {
            val candidato = if (actual.isEmpty()) palabra else "$actual $palabra"
            if (paint.measureText(candidato) <= anchoUtil()) {
                actual = StringBuilder(candidato)
            } else {
                if (actual.isNotEmpty()) resultado += actual.toString()
                actual = StringBuilder(palabra)
            }
        }
        if (actual.isNotEmpty()) resultado += actual.toString()
        return if (resultado.isEmpty()) listOf("") else resultado
    }

    private fun dibujar(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        var y = margen

        for (b in bloques) {
            when (b) {
                is Bloque.Texto -> {
                    val pp = pincel(b.tamano, b.negrita)
                    for (linea in partir(b.texto, pp)) {
                        // ascent is negative, so the baseline sits below the block's top by the
                        // font's ascent.
                        val base = y - pp.fontMetrics.ascent
                        val x = when (b.alineacion) {
                            Alineacion.IZQUIERDA -> margen
                            Alineacion.CENTRO -> (anchoPt - pp.measureText(linea)) / 2f
                            Alineacion.DERECHA -> anchoPt - margen - pp.measureText(linea)
                        }
                        canvas.drawText(linea, x, base, pp)
                        // Must match the 1.45 factor used by altoDeTexto.
                        y += b.tamano * 1.45f
                    }
                }
                is Bloque.DosColumnas -> {
                    val pp = pincel(b.tamano, b.negrita)
                    val base = y - pp.fontMetrics.ascent
                    val derechaAncho = pp.measureText(b.derecha)
                    // Recortar la izquierda si colisionara con la derecha.
                    var izq = b.izquierda
                    // Drops characters from the end until the label fits beside the value. If the
                    // value alone fills the usable width, the label ends up empty.
                    while (izq.isNotEmpty() && pp.measureText(izq) > anchoUtil() - derechaAncho - 6f) {
                        izq = izq.dropLast(1)
                    }
                    canvas.drawText(izq, margen, base, pp)
                    canvas.drawText(b.derecha, anchoPt - margen - derechaAncho, base, pp)
                    // Must match the 1.6 factor used by calcularAlto.
                    y += b.tamano * 1.6f
                }
                is Bloque.Separador -> {
                    val pp = Paint().apply {
                        color = 0xFF444444.toInt()
                        strokeWidth = if (b.doble) 1.2f else 0.6f
                    }
                    // Drawn 3 pt below the top of the 8 pt step reserved for it.
                    canvas.drawLine(margen, y + 3f, anchoPt - margen, y + 3f, pp)
                    y += 8f
                }
                is Bloque.Espacio -> y += b.alto
                is Bloque.Imagen -> {
                    val bmp = runCatching { BitmapFactory.decodeFile(b.ruta) }.getOrNull()
                    if (bmp != null) {
                        // Fits by the tighter axis and can also enlarge small images. For example,
                        // 400×200 px with 202 pt usable width and 60 pt maximum gives min(0.505,
                        // 0.3) = 0.3, so it is drawn at 120×60.
                        val escala = min(anchoUtil() / bmp.width, b.altoMaximo / bmp.height)
                        val w = bmp.width * escala
                        val h = bmp.height * escala
                        val x = (anchoPt - w) / 2f
                        canvas.drawBitmap(bmp, Rect(0, 0, bmp.width, bmp.height), RectF(x, y, x + w, y + h), null)
                        y += h + 6f
                    } else {
                        // If decoding fails, the reserved height is still consumed, keeping the
                        // layout in line with calcularAlto.
                        y += b.altoMaximo + 6f
                    }
                }
                is Bloque.Mapa -> {
                    val lado = min(b.lado, anchoUtil())
                    val x = (anchoPt - lado) / 2f
                    // The bitmap is stretched into a square whatever its aspect ratio.
                    canvas.drawBitmap(b.bitmap, Rect(0, 0, b.bitmap.width, b.bitmap.height), RectF(x, y, x + lado, y + lado), null)
                    y += lado + 6f
                }
            }
        }
    }
}
