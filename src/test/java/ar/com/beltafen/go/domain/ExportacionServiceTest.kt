/*
 * Exports articles and clients to an .xlsx and opens it as a zip to check its structure and cell
 * content. Two articles are inserted with &, < and > in their descriptions to exercise escaping.
 * The seeded final consumer fills the client sheet.
 */
package ar.com.beltafen.go.domain

import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExportacionServiceTest {
    private val c = contenedor()

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    @Test
    fun escribeUnXlsxConUnaHojaPorContenidoYSusFilas() = runBlocking {
        c.db.articuloDao().insertar(Articulo(codigo = "A1", descripcion = "Yerba & mate", precioCent = 1_550, stock = 3.0))
        c.db.articuloDao().insertar(Articulo(codigo = "B2", descripcion = "Azúcar <1 kg>", precioCent = 900))
        val hoy = Fechas.diaHoy()

        // Exports the range from today to today. A result other than Ok fails the test with a
        // ClassCastException.
        val archivo = (c.exportacion.exportarParaCompartir(
            setOf(ContenidoExportable.CLIENTES, ContenidoExportable.ARTICULOS), hoy, hoy,
        ) as Resultado.Ok).valor

        // Each zip entry becomes a UTF-8 string keyed by its path, so the later checks can search
        // the raw XML.
        ZipFile(archivo).use { zip ->
            val partes = zip.entries().toList().associate { it.name to zip.getInputStream(it).readBytes().toString(Charsets.UTF_8) }
            // Every part is well-formed XML.
            val xml = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
            partes.values.forEach { xml.parse(it.byteInputStream()) }
            assertTrue(partes.keys.containsAll(listOf("[Content_Types].xml", "_rels/.rels", "xl/workbook.xml", "xl/_rels/workbook.xml.rels", "xl/styles.xml")))

            // Sheets follow the fixed order (artículos before clientes), whatever the set's order.
            val hojas = Regex("<sheet name=\"([^\"]+)\"").findAll(partes.getValue("xl/workbook.xml")).map { it.groupValues[1] }.toList()
            assertEquals(listOf("Artículos", "Clientes"), hojas)

            val articulos = partes.getValue("xl/worksheets/sheet1.xml")
            // Three rows: a header plus the two articles.
            assertEquals(3, Regex("<row ").findAll(articulos).count())
            assertTrue(articulos.contains("Yerba &amp; mate") && articulos.contains("Azúcar &lt;1 kg&gt;"))
            // precioCent 1_550 is written as the number 15.5, in pesos rather than cents.
            assertTrue(articulos.contains("<v>15.5</v>"))
            // sheet2 is the client sheet and holds the seeded CONSUMIDOR FINAL.
            assertTrue(partes.getValue("xl/worksheets/sheet2.xml").contains("CONSUMIDOR FINAL"))
        }
    }
}
