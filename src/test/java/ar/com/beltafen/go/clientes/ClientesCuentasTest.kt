package ar.com.beltafen.go.clientes

import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.domain.DatosCliente
import ar.com.beltafen.go.domain.LineaPago
import ar.com.beltafen.go.domain.LineaVenta
import ar.com.beltafen.go.domain.SolicitudVenta
import ar.com.beltafen.go.domain.contenedor
import ar.com.beltafen.go.domain.entrarEnDemo
import ar.com.beltafen.go.config.esperar
import ar.com.beltafen.go.ui.cc.ReciboViewModel
import ar.com.beltafen.go.ui.clientes.ClienteFormViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Clientes y cuentas corrientes, entrando por el modo demo como un usuario nuevo. */
@RunWith(RobolectricTestRunner::class)
class ClientesCuentasTest {

    private val c = contenedor()

    @Before
    fun demo() = runBlocking {
        entrarEnDemo(c)
        // El sembrado inicial corre aparte al abrir la app.
        withTimeout(20_000) { while (c.clientes.consumidorFinal() == null) delay(50) }
    }

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    private suspend fun alta(nombre: String): Resultado<Long> =
        c.clientes.guardar(DatosCliente(codigo = "", nombre = nombre, documento = null, telefono = "1155550000", direccion = null, observaciones = null))

    /** Vende a cuenta corriente 2 unidades de $ 1.000 al cliente y devuelve el total. */
    private suspend fun venderACuenta(clienteId: Long): Long {
        val art = c.db.articuloDao().porId(c.db.articuloDao().insertar(Articulo(codigo = "T1", descripcion = "Tornillo", precioCent = 100_000, stock = 10.0)))!!
        val cc = c.db.medioPagoDao().cuentaCorriente()!!
        val linea = LineaVenta.de(art, 2.0)
        val r = c.ventas.confirmar(
            SolicitudVenta(clienteId, listOf(linea), listOf(LineaPago(cc.id, cc.nombre, linea.importeCent, esCuentaCorriente = true))),
        )
        assertTrue(r.toString(), r is Resultado.Ok)
        return linea.importeCent
    }

    @Test
    fun dosClientesSeCreanYSeListan() = runBlocking {
        alta("Ana Pérez")
        alta("Bruno Díaz")
        val nombres = c.clientes.buscar("").map { it.nombre }
        assertTrue(nombres.containsAll(listOf("Ana Pérez", "Bruno Díaz")))
    }

    @Test
    fun nombreVacioSeRechazaConElMensajeDelFormulario() {
        val vm = ClienteFormViewModel(c, 0)
        esperar { !vm.estado.value.cargando }
        vm.guardar()
        esperar { vm.estado.value.mensaje != null }
        assertEquals("Escribí el nombre del cliente.", vm.estado.value.mensaje)
    }

    @Test
    fun consumidorFinalNoSeDesactiva() = runBlocking {
        val cf = c.clientes.consumidorFinal()!!
        val r = c.clientes.guardar(
            DatosCliente(cf.id, cf.codigo, cf.nombre, cf.documento, cf.telefono, cf.direccion, cf.observaciones, activo = false),
        )
        assertEquals(Resultado.Error("CONSUMIDOR FINAL no se puede desactivar."), r)
    }

    @Test
    fun ventaACuentaMuestraLaDeuda() = runBlocking {
        val id = (alta("Carla") as Resultado.Ok).valor
        val total = venderACuenta(id)
        assertEquals(total, c.cuentaCorriente.clientesConSaldo().single { it.id == id }.saldoCent)
        assertEquals(total, c.cuentaCorriente.extracto(id).first().debeCent)
    }

    @Test
    fun reciboBajaElSaldoEntraEnCajaYTienePdf() {
        val id = runBlocking { (alta("Diego") as Resultado.Ok).valor }
        val total = runBlocking { venderACuenta(id).also { c.caja.abrir(0, null) } }
        val vm = ReciboViewModel(c, id)
        esperar { vm.estado.value.cliente != null }
        // El importe viene con la deuda; se cobra una parte.
        assertEquals(total, vm.estado.value.importeCent)
        vm.onImporte("500")
        vm.registrar()
        esperar { vm.estado.value.reciboId != null || vm.estado.value.mensaje != null }
        val reciboId = vm.estado.value.reciboId
        assertNotNull(vm.estado.value.mensaje, reciboId)
        runBlocking {
            assertEquals(total - 50_000, c.clientes.porId(id)!!.saldoCent)
            assertEquals(50_000L, c.caja.estado().cobranzasCent)
            val pdf = c.comprobantes.recibo(reciboId!!)
            assertTrue(pdf.toString(), (pdf as Resultado.Ok).valor.length() > 0)
        }
    }

    @Test
    fun ajusteManualApareceEnElExtracto() = runBlocking {
        val id = (alta("Elena") as Resultado.Ok).valor
        assertTrue(c.cuentaCorriente.ajustar(id, true, 30_000, "Flete") is Resultado.Ok)
        val m = c.cuentaCorriente.extracto(id).first()
        assertEquals("Flete", m.concepto)
        assertEquals(30_000L, c.clientes.porId(id)!!.saldoCent)
    }

    @Test
    fun elOnceavoClienteDelDemoSeRechaza() = runBlocking {
        repeat(10) { assertTrue(alta("Cliente $it") is Resultado.Ok) }
        val r = alta("Cliente once")
        assertTrue(r.toString(), (r as Resultado.Error).mensaje.contains("10 clientes"))
    }
}
