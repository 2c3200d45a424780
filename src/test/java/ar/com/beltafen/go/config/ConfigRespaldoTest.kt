/*
 * Covers business settings, payment methods and backup/restore through view models over the demo
 * container. Each test enters demo mode first and closes the singleton database afterward.
 * View-model actions run asynchronously, so every step is followed by esperar on the state or
 * message before asserting.
 */
package ar.com.beltafen.go.config

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.TipoMedioPago
import ar.com.beltafen.go.domain.PedidoVaciado
import ar.com.beltafen.go.domain.contenedor
import ar.com.beltafen.go.domain.entrarEnDemo
import ar.com.beltafen.go.ui.config.ConfigViewModel
import ar.com.beltafen.go.ui.config.MediosPagoViewModel
import ar.com.beltafen.go.ui.config.RespaldoViewModel
import ar.com.beltafen.go.ui.dashboard.DashboardViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Configuración del comercio, medios de pago y copia de seguridad. */
@RunWith(RobolectricTestRunner::class)
class ConfigRespaldoTest {
    private val c = contenedor()
    /**
     * Supplies the cache directory that holds the backup and the fake file.
     */
    private val contexto = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun demo() = entrarEnDemo(c)

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    @Test
    fun elNombreGuardadoSeVeEnElPanel() {
        val vm = ConfigViewModel(c)
        esperar { !vm.estado.value.cargando }
        vm.editar { it.copy(nombre = "Ferretería Sol") }
        vm.guardar()
        // The confirmation message signals that the save finished.
        esperar { vm.estado.value.mensaje == "Configuración guardada." }
        val panel = DashboardViewModel(c)
        // Launching a collector keeps estado subscribed while the test polls its value.
        panel.viewModelScope.launch { panel.estado.collect {} }
        esperar { panel.estado.value.nombreComercio == "Ferretería Sol" }
    }

    @Test
    fun unMedioNuevoApareceAlCobrarYUnoDelSistemaNoSeBorra() {
        val vm = MediosPagoViewModel(c)
        // Created active, so it must appear among the active methods.
        vm.crear("QR Galicia", TipoMedioPago.ELECTRONICO, true)
        // La hoja de cobro ofrece los medios activos.
        esperar { runBlocking { c.db.medioPagoDao().activos() }.any { it.nombre == "QR Galicia" } }
        val sistema = runBlocking { c.db.medioPagoDao().activos() }.first { it.esSistema }
        // A system method is refused with a message that names it, and its row remains.
        vm.borrar(sistema)
        esperar { vm.mensaje.value != null }
        assertEquals("«${sistema.nombre}» es un medio del sistema y no se puede borrar.", vm.mensaje.value)
        assertNotNull(runBlocking { c.db.medioPagoDao().porId(sistema.id) })
    }

    @Test
    fun laCopiaRestauradaDevuelveElArticuloBorrado() {
        // This article must come back after the catalogue is emptied and the copy restored.
        runBlocking { c.db.articuloDao().insertar(Articulo(codigo = "T1", descripcion = "Taladro", precioCent = 9_900_000)) }
        val vm = RespaldoViewModel(c)
        // Uses the view model's suggested file name inside the cache directory.
        val copia = Uri.fromFile(File(contexto.cacheDir, vm.nombreSugerido()))
        vm.exportar(copia)
        esperar { vm.estado.value.mensaje != null }
        assertTrue(vm.estado.value.mensaje!!, vm.estado.value.mensaje!!.startsWith("Copia guardada"))
        // Clearing the message means the later wait needs a new message from the restore.
        vm.mensajeVisto()
        runBlocking { c.mantenimiento.vaciar(PedidoVaciado(articulos = true)) }
        assertNull(runBlocking { c.db.articuloDao().porCodigo("T1") })

        vm.restaurar(copia)
        // Waits until the restore stops working and reports, then asserts success, showing the
        // message if it failed.
        esperar { !vm.estado.value.trabajando && vm.estado.value.mensaje != null }
        assertTrue(vm.estado.value.mensaje!!, vm.estado.value.restaurado)
        // Reads through BeltafenDatabase.obtener instead of c.db, so the check uses the database
        // instance obtained after the restore.
        assertNotNull(runBlocking { BeltafenDatabase.obtener(contexto).articuloDao().porCodigo("T1") })
    }

    @Test
    fun unArchivoQueNoEsCopiaSeRechaza() {
        // Plain repeated text, not a database file.
        val falso = File(contexto.cacheDir, "notas.db").apply { writeText("no soy una base ".repeat(100)) }
        val vm = RespaldoViewModel(c)
        vm.restaurar(Uri.fromFile(falso))
        esperar { vm.estado.value.mensaje != null }
        assertTrue(!vm.estado.value.restaurado)
        // Identified as rejected by the opening of its message, and restaurado stays false.
        assertTrue(vm.estado.value.mensaje!!, vm.estado.value.mensaje!!.startsWith("El archivo no se puede abrir como base de datos"))
    }
}
