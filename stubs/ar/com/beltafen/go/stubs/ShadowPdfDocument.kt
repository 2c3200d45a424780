/*
 * Stand-in (tests only): Robolectric shadow of android.graphics.pdf.PdfDocument, which Robolectric
 * does not implement (the real class draws through native PDF code). Each page the code draws on
 * its Canvas is kept as a bitmap; writeTo writes a valid PDF file with one full-page image (RGB,
 * Flate) per page. Registered in src/test/resources/robolectric.properties (shadows=).
 */
package ar.com.beltafen.go.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Draws each page at twice its point size on a white bitmap, moves that bitmap from the open slot
 * to the finished list on finishPage, and only on writeTo turns the finished list into a PDF built
 * in memory.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {

    private class Hoja(val info: PdfDocument.PageInfo, val bitmap: Bitmap)

    private val hojas = mutableListOf<Hoja>()
    private var abierta: Hoja? = null
    private var cerrado = false

    /** Reemplaza al constructor real, que crea el documento nativo. */
    @Implementation
    fun __constructor__() {
    }

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!cerrado) { "document is closed!" }
        check(abierta == null) { "current page not finished!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth * ESCALA, pageInfo.pageHeight * ESCALA, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val canvas = Canvas(bitmap)
        canvas.scale(ESCALA.toFloat(), ESCALA.toFloat())
        abierta = Hoja(pageInfo, bitmap)
        val constructor = PdfDocument.Page::class.java
            .getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(canvas, pageInfo)
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        // The page argument is ignored and page.finish() is never called, so any Page ends the
        // open one and its Canvas still draws into the kept bitmap; the real PdfDocument throws
        // for a null page or one that is not current.
        val hoja = checkNotNull(abierta) { "no page started" }
        hojas += hoja
        abierta = null
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = hojas.map { it.info }

    @Implementation
    fun writeTo(out: OutputStream) {
        check(!cerrado) { "document is closed!" }
        check(abierta == null) { "current page not finished!" }
        out.write(pdf())
    }

    @Implementation
    fun close() {
        cerrado = true
        hojas.clear()
        abierta = null
    }

    /** PDF 1.4: catálogo, árbol de páginas y, por página, la página, su contenido y su imagen. */
    private fun pdf(): ByteArray {
        val salida = ByteArrayOutputStream()
        val posiciones = mutableListOf<Int>()
        fun texto(s: String) = salida.write(s.toByteArray(Charsets.ISO_8859_1))
        fun objeto(cuerpo: String, flujo: ByteArray? = null) {
            posiciones += salida.size()
            texto("${posiciones.size} 0 obj\n$cuerpo\n")
            if (flujo != null) {
                texto("stream\n")
                salida.write(flujo)
                texto("\nendstream\n")
            }
            texto("endobj\n")
        }
        texto("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n")
        objeto("<< /Type /Catalog /Pages 2 0 R >>")
        val kids = hojas.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        objeto("<< /Type /Pages /Kids [$kids] /Count ${hojas.size} >>")
        hojas.forEachIndexed { i, hoja ->
            val w = hoja.info.pageWidth
            val h = hoja.info.pageHeight
            val contenido = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1)
            val imagen = rgbComprimido(hoja.bitmap)
            objeto("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im0 ${5 + i * 3} 0 R >> >> /Contents ${4 + i * 3} 0 R >>")
            objeto("<< /Length ${contenido.size} >>", contenido)
            objeto(
                "<< /Type /XObject /Subtype /Image /Width ${hoja.bitmap.width} /Height ${hoja.bitmap.height} " +
                    "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${imagen.size} >>",
                imagen,
            )
        }
        val inicioXref = salida.size()
        texto("xref\n0 ${posiciones.size + 1}\n0000000000 65535 f \n")
        posiciones.forEach { texto(String.format("%010d 00000 n \n", it)) }
        texto("trailer\n<< /Size ${posiciones.size + 1} /Root 1 0 R >>\nstartxref\n$inicioXref\n%%EOF\n")
        return salida.toByteArray()
    }

    /** Píxeles RGB (la transparencia se compone sobre blanco), comprimidos con Flate. */
    private fun rgbComprimido(bitmap: Bitmap): ByteArray {
        val ancho = bitmap.width
        val alto = bitmap.height
        val pixeles = IntArray(ancho * alto)
        bitmap.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto)
        val bytes = ByteArrayOutputStream()
        DeflaterOutputStream(bytes).use { z ->
            val fila = ByteArray(ancho * 3)
            for (y in 0 until alto) {
                for (x in 0 until ancho) {
                    val p = pixeles[y * ancho + x]
                    val a = p ushr 24
                    fila[x * 3] = sobreBlanco((p shr 16) and 0xFF, a)
                    fila[x * 3 + 1] = sobreBlanco((p shr 8) and 0xFF, a)
                    fila[x * 3 + 2] = sobreBlanco(p and 0xFF, a)
                }
                z.write(fila)
            }
        }
        return bytes.toByteArray()
    }

    private fun sobreBlanco(c: Int, a: Int): Byte = ((c * a + 255 * (255 - a)) / 255).toByte()

    private companion object {
        /** Píxeles por punto de la página: el texto de un ticket se sigue leyendo. */
        const val ESCALA = 2
    }
}
