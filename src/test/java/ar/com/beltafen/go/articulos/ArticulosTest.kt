/*
 * Drives the article catalogue through the demo-mode app container. It covers the item form on
 * screen, then the article, stock, sale-search, rubro/marca, mass-update, CSV-import and
 * catalogue-emptying services called directly. Rule order matters: the order-0 rule puts the
 * container into demo mode and stores it in c before the order-1 rule launches MainActivity, so
 * the activity starts over a container that is already usable. UI tests replace the activity's
 * content with ArticuloFormScreen and poll with esperar, which also idles the main looper. Service
 * tests call suspend functions under runBlocking and then check the stored rows.
 */
package ar.com.beltafen.go.articulos

import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.core.RedondeoPrecio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.CampoMasivo
import ar.com.beltafen.go.domain.FiltroExistencias
import ar.com.beltafen.go.domain.FiltroMasivo
import ar.com.beltafen.go.domain.ModoMasivo
import ar.com.beltafen.go.domain.OperacionMasiva
import ar.com.beltafen.go.domain.PedidoVaciado
import ar.com.beltafen.go.ui.articulos.ArticuloFormScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ArticulosTest {
    /**
     * Set by the order-0 rule before each test; because it is lateinit, reading it earlier throws.
     */
    private lateinit var c: AppContainer

    @get:Rule(order = 0)
    val demo = object : ExternalResource() {
        // Runs before the activity rule, so the container is already in demo mode when
        // MainActivity starts.
        override fun before() { c = contenedorEnDemo() }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Abre el formulario de artículo en la actividad; devuelve cuántas veces avisó que guardó. */
    private fun abrirFormulario(): IntArray {
        // A one-element array lets the onSaved lambda increment the count while the test reads it
        // through the returned reference.
        val guardados = intArrayOf(0)
        // setContent must run on the UI thread; it replaces what MainActivity showed with a new
        // form for id 0.
        compose.runOnUiThread {
            compose.activity.setContent { ArticuloFormScreen(id = 0, onBack = {}, onSaved = { guardados[0]++ }) }
        }
        // Returns only once the "Descripción" field is on screen, so the callers' text
        // replacements find their nodes; fails after 5 seconds.
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("Descripción") > 0 }
        return guardados
    }

    /**
     * Counting fetched nodes instead of asserting lets waitUntil poll for text that is not yet, or
     * no longer, shown without throwing.
     */
    private fun androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, *>.onAllNodesWithTextCount(t: String) =
        onAllNodes(androidx.compose.ui.test.hasText(t)).fetchSemanticsNodes().size

    @Test
    fun costoYMargenDanElPrecioYElArticuloApareceEnListaStockYVenta() {
        val guardados = abrirFormulario()
        compose.onNodeWithText("Descripción").performTextReplacement("Yerba suave")
        compose.onNodeWithText("Costo").performTextReplacement("1000")
        compose.onNodeWithText("Margen %").performTextReplacement("30")
        // A cost of 1000 with a 30% margin gives 1000 × 1.30 = 1300, shown as "1.300,00" before
        // saving.
        compose.onNodeWithText("1.300,00").assertExists()
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
        // Saving is asynchronous; the loop waits until onSaved has fired exactly once.
        esperar { compose.waitForIdle(); guardados[0] == 1 }

        // The lowercase query still finds "Yerba suave", and single() also fails if the save
        // produced more than one match.
        val lista = runBlocking { c.articulos.buscar("yerba", null, null, true) }
        // Prices are stored in cents, so 1300.00 becomes 130_000.
        assertEquals(130_000L, lista.single().articulo.precioCent)
        val stock = runBlocking { c.existencias.listar(FiltroExistencias(texto = "yerba"), 50, 0) }
        // The new article also appears in the stock listing, with the same id.
        assertEquals(lista.single().articulo.id, stock.single().articulo.id)
        assertEquals("Yerba suave", runBlocking { c.articulos.buscarParaVenta("yerba") }.single().descripcion)
    }

    @Test
    fun codigoRepetidoODescripcionVaciaSeRechazanConElMensajeDelFormulario() {
        // Creates A1 through the service first so the form's second save collides on the code.
        c.alta("A1")
        abrirFormulario()
        compose.onNodeWithText("Código").performTextReplacement("A1")
        // This first save has a code but no description, so it must be refused with the
        // description message.
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("Escribí la descripción del artículo.") > 0 }
        // El aviso se va solo y deja libre el botón que tapaba.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Escribí la descripción del artículo.") == 0 }

        compose.onNodeWithText("Descripción").performTextReplacement("Otro")
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
        // The duplicate-code check is only reached once the description is filled in.
        esperar { compose.waitForIdle(); compose.onAllNodesWithTextCount("Ya hay un artículo con el código A1.") > 0 }
        // Neither refused save stored an article described as "Otro".
        assertEquals(null, runBlocking { c.articulos.buscar("otro", null, null, false) }.firstOrNull())
    }

    @Test
    fun rubroYMarcaSeCreanUsanYSeBorranCuandoNadieLosUsa() = runBlocking {
        // The cast throws if either save returned an error, failing the test at that point.
        val rubro = (c.articulos.guardarRubro(0, "Almacén", true) as Resultado.Ok).valor
        val marca = (c.articulos.guardarMarca(0, "La Suave", true) as Resultado.Ok).valor
        val id = c.alta("R1", rubroId = rubro, marcaId = marca)
        assertEquals("Almacén", c.articulos.buscar("", rubro, marca, true).single().rubroNombre)
        // While an article references them, neither the rubro nor the marca can be deleted.
        assertTrue(c.articulos.borrarRubro(rubro) is Resultado.Error)
        assertTrue(c.articulos.borrarMarca(marca) is Resultado.Error)

        val a = c.articulos.porId(id)!!
        // Re-saves the article with rubroId null; marcaId is left to the DatosArticulo default,
        // and the deletions below expect both links to be gone.
        c.articulos.guardar(
            ar.com.beltafen.go.domain.DatosArticulo(
                id = id, codigo = a.codigo, codigoBarras = null, descripcion = a.descripcion, rubroId = null,
                costoCent = a.costoCent, margen = a.margen, precioCent = a.precioCent, stock = a.stock, stockMinimo = 0.0,
            ),
        )
        assertTrue(c.articulos.borrarRubro(rubro) is Resultado.Ok)
        assertTrue(c.articulos.borrarMarca(marca) is Resultado.Ok)
        // The rubro row is actually removed from the database.
        assertEquals(null, c.db.rubroDao().porId(rubro))
    }

    @Test
    fun aumentoMasivoDelDiezPorCientoSePrevisualizaYSeAplica() = runBlocking {
        val id = c.alta("M1", costoCent = 100_000, precioCent = 130_000)
        val filtro = FiltroMasivo(idsManuales = listOf(id))
        val op = OperacionMasiva(CampoMasivo.PRECIO, ModoMasivo.AUMENTAR, 10.0, RedondeoPrecio.NINGUNO)
        // 130_000 raised by 10% gives 143_000 cents; with RedondeoPrecio.NINGUNO the preview keeps
        // exactly that value.
        val previa = (c.masiva.previsualizar(filtro, op) as Resultado.Ok).valor
        assertEquals(1, previa.afectados)
        assertEquals(143_000L, previa.ejemplos.single().precioNuevoCent)
        // Previewing computes the change without writing it.
        assertEquals(130_000L, c.articulos.porId(id)!!.precioCent)

        // aplicar reports how many articles it changed, here the single one in idsManuales.
        assertEquals(Resultado.Ok(1), c.masiva.aplicar(filtro, op))
        assertEquals(143_000L, c.articulos.porId(id)!!.precioCent)
    }

    @Test
    fun unCsvDeTresFilasSeImportaConVistaPrevia() = runBlocking {
        val csv = File(compose.activity.cacheDir, "catalogo.csv")
        // Semicolon-separated with a header row; the last two rows leave the barcode column empty.
        csv.writeText(
            "codigo;descripcion;marca;rubro;codigo_barras\n" +
                "C1;Arroz largo fino;Gallo;Almacén;7790070318046\n" +
                "C2;Fideos tirabuzón;Lucchetti;Almacén;\n" +
                "C3;Lavandina;Ayudín;Limpieza;\n",
        )
        val uri = Uri.fromFile(csv)
        val previa = (c.importacion.analizar(uri) as Resultado.Ok).valor
        assertEquals(3, previa.nuevos)
        // Analysis counts what would be created but stores nothing.
        assertEquals(null, c.db.articuloDao().porCodigo("C1"))

        val hecho = (c.importacion.importar(uri) as Resultado.Ok).valor
        assertEquals(3, hecho.nuevos)
        // The three rows use two distinct rubro names, and both must be new.
        assertEquals(2, hecho.rubrosNuevos)
        assertEquals("Fideos tirabuzón", c.db.articuloDao().porCodigo("C2")!!.descripcion)
    }

    @Test
    fun vaciarElCatalogoNoDejaArticulos() = runBlocking {
        c.alta("V1", stock = 4.0)
        c.alta("V2")
        // Empties articles, rubros and marcas together; the article holding stock 4.0 is removed
        // as well.
        val r = c.mantenimiento.vaciar(PedidoVaciado(articulos = true, rubros = true, marcas = true))
        assertTrue(r is Resultado.Ok)
        assertEquals(0, c.db.articuloDao().cantidad())
        // The maintenance summary must agree with the DAO count.
        assertEquals(0, c.mantenimiento.resumen().articulos)
    }
}
