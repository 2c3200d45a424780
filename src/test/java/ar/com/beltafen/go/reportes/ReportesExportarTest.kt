/*
 * Puts the app in demo mode and makes two cash sales to the final consumer, then checks what the
 * report and export view models produce from them. Setup inserts two articles and sells 2 of the
 * first and 1 of the second in separate sales. Each sale is paid exactly in cash and must succeed.
 * Each test builds its view model on the same container, starts a load and polls with esperar
 * until the state settles. The database is closed after every test.
 */
package ar.com.beltafen.go.reportes

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import ar.com.beltafen.go.config.esperar
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.domain.LineaPago
import ar.com.beltafen.go.domain.LineaVenta
import ar.com.beltafen.go.domain.SolicitudVenta
import ar.com.beltafen.go.domain.contenedor
import ar.com.beltafen.go.domain.entrarEnDemo
import ar.com.beltafen.go.domain.medio
import ar.com.beltafen.go.ui.reportes.ExportarViewModel
import ar.com.beltafen.go.ui.reportes.PeriodoReporte
import ar.com.beltafen.go.ui.reportes.ReportesViewModel
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reportes del día y exportación a Excel, como los piden sus pantallas. */
@RunWith(RobolectricTestRunner::class)
class ReportesExportarTest {
    private val c = contenedor()

    @Before
    fun demoYDosVentas() = runBlocking {
        entrarEnDemo(c)
        val efectivo = medio(c, "Efectivo")
        val cf = c.clientes.consumidorFinal()!!
        // insertar returns the new row id, which porId reads back to get the stored article with
        // its generated id.
        val yerba = c.db.articuloDao().porId(c.db.articuloDao().insertar(Articulo(codigo = "Y1", descripcion = "Yerba", precioCent = 300_000, stock = 10.0)))!!
        val azucar = c.db.articuloDao().porId(c.db.articuloDao().insertar(Articulo(codigo = "A1", descripcion = "Azúcar", precioCent = 100_000, stock = 10.0)))!!
        for (linea in listOf(LineaVenta.de(yerba, 2.0), LineaVenta.de(azucar, 1.0))) {
            // Each sale pays exactly the line amount in cash: 2 × 300 000 = 600 000 cents for the
            // yerba and 100 000 for the sugar.
            val r = c.ventas.confirmar(SolicitudVenta(cf.id, listOf(linea), listOf(LineaPago(efectivo.id, efectivo.nombre, linea.importeCent))))
            assertTrue(r.toString(), r is Resultado.Ok)
        }
    }

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    @Test
    fun losReportesDeHoyMuestranTotalYMasVendido() {
        val vm = ReportesViewModel(c)
        vm.cargar(PeriodoReporte.HOY)
        esperar { !vm.estado.value.cargando }
        val e = vm.estado.value
        // 600 000 + 100 000 = 700 000 cents across the two sales.
        assertEquals(700_000L, e.resumen.totalCent)
        assertEquals(2, e.resumen.operaciones)
        // Yerba leads the best-seller list with 2 units against 1 of sugar.
        assertEquals("Yerba", e.masVendidos.first().descripcion)
    }

    @Test
    fun exportarVentasYArticulosEscribeUnXlsxConAmbasHojas() {
        val vm = ExportarViewModel(c)
        vm.onPeriodo(PeriodoReporte.HOY)
        val destino = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "planilla.xlsx")
        vm.guardar(Uri.fromFile(destino))
        esperar { vm.estado.value.mensaje != null }
        assertEquals("Planilla guardada con 2 hojas.", vm.estado.value.mensaje)
        // An .xlsx file is a ZIP archive. Its xl/workbook.xml part lists the sheets in order, and
        // the regex pulls each name out of its sheet name attribute.
        val libro = ZipFile(destino).use { z -> z.getInputStream(z.getEntry("xl/workbook.xml")).readBytes().toString(Charsets.UTF_8) }
        val hojas = Regex("<sheet name=\"([^\"]+)\"").findAll(libro).map { it.groupValues[1] }.toList()
        assertEquals(listOf("Ventas", "Artículos"), hojas)
    }
}
