/*
 * Exercises the stock features of a demo container. It covers manual movements and counts, a count
 * left blank on the stock screen, the Excel export of existences, and the replenishment batch that
 * edits stock and prices before applying them. A new demo container is built before each test, and
 * articles are created with the alta helper. Results come back as Resultado values and are checked
 * against the article read again through c.articulos.porId.
 */
package ar.com.beltafen.go.stock

import android.net.Uri
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.articulos.alta
import ar.com.beltafen.go.articulos.contenedorEnDemo
import ar.com.beltafen.go.config.esperar
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.entity.ModoStock
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock
import ar.com.beltafen.go.domain.FiltroExistencias
import ar.com.beltafen.go.domain.FormatoPlanilla
import ar.com.beltafen.go.ui.stock.OperacionStock
import ar.com.beltafen.go.ui.stock.StockViewModel
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class StockTest {
    private lateinit var c: AppContainer

    @Before
    fun demo() {
        c = contenedorEnDemo()
    }

    @Test
    fun ingresoDeCincoYConteoDeTresDejanTresConAmbosMovimientos() = runBlocking {
        // The INGRESO of 5 returns 5.0, so the article starts with none. The count of 3 then
        // records a negative adjustment of 3 − 5 = −2.
        val id = c.alta("S1")
        assertEquals(Resultado.Ok(5.0), c.stock.movimientoManual(id, TipoMovimientoStock.INGRESO, 5.0, null))
        assertEquals(Resultado.Ok(3.0), c.stock.ajustarAConteo(id, 3.0, null))
        assertEquals(3.0, c.articulos.porId(id)!!.stock, 0.0)

        // With the three filters empty, every movement of the article is listed, newest first: the
        // adjustment before the ingreso.
        val movs = c.stock.movimientos(id, "", "", "")
        assertEquals(
            listOf(TipoMovimientoStock.AJUSTE_NEGATIVO.name, TipoMovimientoStock.INGRESO.name),
            movs.map { it.tipo },
        )
        assertEquals(listOf(-2.0, 5.0), movs.map { it.cantidad })
    }

    @Test
    fun unConteoSinCantidadNoDejaElStockEnCero() {
        val id = c.alta("S2", stock = 5.0)
        val vm = StockViewModel(c)
        // The view model loads its rows asynchronously, so the test waits until the new article
        // appears before selecting it.
        esperar { vm.estado.value.filas.any { it.articulo.id == id } }
        vm.onOperacion(OperacionStock.CONTEO)
        vm.elegir(vm.estado.value.filas.first { it.articulo.id == id })
        // An empty quantity must not be taken as a count of zero: after confirming, a message
        // appears and the stock stays at 5.
        vm.onCantidad("")
        vm.confirmar()
        esperar { vm.estado.value.mensaje != null }
        assertEquals(5.0, runBlocking { c.articulos.porId(id)!!.stock }, 0.0)
    }

    @Test
    fun laExportacionDelStockEscribeUnXlsx() = runBlocking {
        c.alta("X1", descripcion = "Aceite de oliva", stock = 7.0)
        val archivo = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "stock.xlsx")
        // The filter text is lower case while the description is capitalised, yet Ok(1) shows
        // exactly one row was written.
        val r = c.existencias.exportar(Uri.fromFile(archivo), FiltroExistencias(texto = "aceite de oliva"), FormatoPlanilla.EXCEL)
        assertEquals(Resultado.Ok(1), r)
        ZipFile(archivo).use { zip ->
            assertTrue(zip.getEntry("xl/workbook.xml") != null)
            // Only the XLSX structure is checked: a workbook part and at least one worksheet part.
            assertTrue(zip.entries().toList().any { it.name.startsWith("xl/worksheets/") })
        }
    }

    @Test
    fun reposicionDeDosArticulosActualizaStockYPrecios() = runBlocking {
        val a = c.alta("P1", stock = 2.0)
        val b = c.alta("P2")
        assertTrue(c.reposicion.agregar(a) is Resultado.Ok)
        assertTrue(c.reposicion.agregar(b) is Resultado.Ok)
        // SUMAR adds to the current stock (2 + 10 = 12), while FIJAR replaces it (4).
        c.reposicion.editarStock(a, ModoStock.SUMAR, 10.0)
        c.reposicion.editarStock(b, ModoStock.FIJAR, 4.0)
        // A cost of 120 000 with a 50% margin gives 120 000 × 1.5 = 180 000, the same price passed
        // in this call.
        c.reposicion.editarPrecios(a, 120_000, 50.0, 180_000)
        assertTrue(c.reposicion.editarPrecioFinal(b, 150_000) is Resultado.Ok)

        // aplicar reports how many articles had their stock and their prices changed, here 2 and
        // 2, and afterwards the batch is empty.
        val r = (c.reposicion.aplicar() as Resultado.Ok).valor
        assertEquals(2, r.conStock)
        assertEquals(2, r.conPrecios)
        with(c.articulos.porId(a)!!) {
            assertEquals(12.0, stock, 0.0)
            assertEquals(120_000L, costoCent)
            assertEquals(180_000L, precioCent)
        }
        with(c.articulos.porId(b)!!) {
            assertEquals(4.0, stock, 0.0)
            assertEquals(150_000L, precioCent)
        }
        assertTrue(c.reposicion.filas().isEmpty())
    }
}
