/*
 * Imports a catalog CSV in two passes: analizar reports what would happen without writing, and
 * importar applies it and returns the same report. The file starts with a BOM, uses semicolons and
 * CRLF line ends, and has accented header names.
 */
package ar.com.beltafen.go.domain

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImportacionServiceTest {
    private val c = contenedor()

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    @Test
    fun leeElCsvConEncabezadosAceptadosYCuentaNuevosActualizadosYDescartados() = runBlocking {
        entrarEnDemo(c)
        val dao = c.db.articuloDao()
        // A1 already exists with price 1_500, so its CSV line counts as an update. B2 is new, a
        // second B2 line repeats it, and one line has no code.
        dao.insertar(Articulo(codigo = "A1", descripcion = "Yerba", precioCent = 1_500))
        val archivo = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "catalogo.csv")
        archivo.writeText(
            "\uFEFFCódigo;Descripción;Marca;Categoría;EAN\r\n" +
                "A1;Yerba 1 kg;Playadito;Almacén;\r\n" +
                "B2;Azúcar;Ledesma;Almacén;7790000000017\r\n" +
                "B2;Azúcar repetida;;;\r\n" +
                ";Sin código;;;\r\n",
        )
        val uri = Uri.fromFile(archivo)

        val analisis = (c.importacion.analizar(uri) as Resultado.Ok).valor
        assertEquals(listOf(3, 1, 1, 1), with(analisis) { listOf(filasLeidas, nuevos, actualizados, descartadas) })
        // Almacén appears twice but is one new rubro, while Playadito and Ledesma are two new
        // brands.
        assertEquals(1, analisis.rubrosNuevos)
        assertEquals(2, analisis.marcasNuevas)
        // Analizar no escribe.
        assertEquals(1, dao.cantidad())

        val hecho = (c.importacion.importar(uri) as Resultado.Ok).valor
        // importar returns a report equal to the one analizar gave, and only then does the table
        // grow to two articles.
        assertEquals(analisis, hecho)
        assertEquals(2, dao.cantidad())
        val yerba = dao.porCodigo("A1")!!
        assertEquals("Yerba 1 kg", yerba.descripcion)
        // Importar no toca el precio de lo que ya existía.
        assertEquals(1_500L, yerba.precioCent)
        // The brand column links the updated article to the Playadito brand created by the import.
        assertEquals("Playadito", c.db.marcaDao().porId(yerba.marcaId!!)!!.nombre)
    }
}
