/*
 * Exercises client, rubro, brand, stock, maintenance and current-account storage through the
 * AppContainer services after putting the app into demo mode. A ServidorLicencia runs for the
 * whole class. Before each test, entrarEnDemo waits for the licence state, switches to demo and
 * waits until access is usable. After each test the database is closed. Services return Resultado,
 * and the private valor() turns an Error into a failed assertion carrying its message, so a
 * failing setup step stops the test with the service's own text.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.test.core.app.ApplicationProvider
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.BeltafenGoApp
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock
import ar.com.beltafen.go.domain.DatosArticulo
import ar.com.beltafen.go.domain.DatosCliente
import ar.com.beltafen.go.domain.LineaPago
import ar.com.beltafen.go.domain.PedidoVaciado
import ar.com.beltafen.go.stubs.ServidorLicencia
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Los DAO que no venían implementados (clientes, rubros, marcas, stock, mantenimiento y cuenta
 * corriente), recorridos a través de los servicios que los usan, en la demo de la app.
 */
@RunWith(RobolectricTestRunner::class)
class DaoImplServiciosTest {
    companion object {
        private lateinit var servidor: ServidorLicencia

        @JvmStatic
        @BeforeClass
        fun arrancarServidor() {
            servidor = ServidorLicencia.iniciarParaLaApp()
        }

        @JvmStatic
        @AfterClass
        fun pararServidor() = servidor.close()
    }

    /**
     * Set in entrarEnDemo before every test. All tests reach the services and the database through
     * it.
     */
    private lateinit var c: AppContainer

    @Before
    fun entrarEnDemo() {
        c = ApplicationProvider.getApplicationContext<BeltafenGoApp>().container
        runBlocking {
            // Each wait gives up after 20 seconds with a timeout exception. Demo mode is only
            // requested once the state is listo, and the test goes on only when the state reports
            // both enDemo and puedeUsar.
            withTimeout(20_000) { c.licencia.estado.first { it.listo } }
            c.licencia.usarModoDemo()
            withTimeout(20_000) { c.licencia.estado.first { it.enDemo && it.puedeUsar } }
        }
    }

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    /**
     * Returns the value of an Ok. Any other result is cast to Error, and its mensaje becomes the
     * AssertionError text.
     */
    private fun <T> Resultado<T>.valor(): T = (this as? Resultado.Ok)?.valor
        ?: throw AssertionError((this as Resultado.Error).mensaje)

    /**
     * An empty codigo lets the service assign the next free code, as the first test shows with
     * "2".
     */
    private suspend fun nuevoCliente(codigo: String = "", nombre: String = "Juan Pérez") =
        c.clientes.guardar(DatosCliente(codigo = codigo, nombre = nombre, documento = null, telefono = "351 555",
            direccion = null, observaciones = null))

    @Test
    fun clienteSeGuardaYSeBuscaConElCodigoSiguiente() = runBlocking {
        // El consumidor final tiene el código "1": el primer cliente propuesto es el 2.
        assertEquals("2", c.clientes.proximoCodigo())
        val id = nuevoCliente().valor()
        // The lowercase search "juan" finds "Juan Pérez", so buscar does not depend on letter
        // case.
        val hallados = c.clientes.buscar("juan")
        assertEquals(listOf(id), hallados.map { it.id })
        assertEquals("2", hallados.single().codigo)
        // Once code 2 is taken the proposal moves to 3, and saving another client with code 2
        // given explicitly is refused with the message below.
        assertEquals("3", c.clientes.proximoCodigo())
        assertEquals("Ya hay un cliente con el código 2.", nuevoCliente("2", "Otro").mensajeErrorONulo())
    }

    @Test
    fun rubroYMarcaSeGuardanSinRepetirNombre() = runBlocking {
        // Passing 0 as the id creates a new rubro. A second name that differs only in letter case
        // is refused, and the same holds for brands.
        val rubro = c.articulos.guardarRubro(0, "Bebidas", true).valor()
        assertEquals("Ya existe el rubro «bebidas».", c.articulos.guardarRubro(0, "bebidas", true).mensajeErrorONulo())
        val marca = c.articulos.guardarMarca(0, "Acme", true).valor()
        assertTrue(c.articulos.guardarMarca(0, "ACME", true) is Resultado.Error)
        // observarActivos is a Flow, and first() takes its current list, which holds just the
        // rubro created here.
        assertEquals(listOf(rubro), c.db.rubroDao().observarActivos().first().map { it.id })
        assertEquals(listOf(marca), c.db.marcaDao().observarActivas().first().map { it.id })
        c.articulos.borrarMarca(marca).valor()
        assertEquals(0, c.db.marcaDao().todas().size)
    }

    @Test
    fun movimientoDeStockQuedaListadoYElRubroUsadoNoSeBorra() = runBlocking {
        val rubro = c.articulos.guardarRubro(0, "Almacén", true).valor()
        val articulo = c.articulos.guardar(
            DatosArticulo(codigo = "A1", codigoBarras = null, descripcion = "Yerba", rubroId = rubro,
                costoCent = 1000, margen = 50.0, precioCent = 1500, stock = 0.0, stockMinimo = 0.0),
        ).valor()
        // movimientoManual returns the stock after the movement: 0 + 5 = 5.
        assertEquals(5.0, c.stock.movimientoManual(articulo, TipoMovimientoStock.INGRESO, 5.0, "compra").valor(), 0.0)
        // Filtered by the enum's name, with the two remaining filters null. The single row carries
        // the article code and the stock after the movement.
        val fila = c.stock.movimientos(articulo, TipoMovimientoStock.INGRESO.name, null, null).single()
        assertEquals("A1", fila.codigo)
        assertEquals(5.0, fila.stockPosterior, 0.0)
        // Five units at a cost of 1000 cents give 5000 cents, reported as 50.0; the price of 1500
        // would have given 75. The date bounds take in any stored day.
        assertEquals(50.0, c.reportes.ingresosDeStock("0000-01-01", "9999-12-31"), 0.001)
        // The rubro still holds the Yerba article, so deleting it is refused, with the count in
        // the message.
        assertEquals("No se puede borrar: hay 1 artículos en este rubro.", c.articulos.borrarRubro(rubro).mensajeErrorONulo())
    }

    @Test
    fun mantenimientoCuentaLimpiaYVaciaElCatalogo() = runBlocking {
        // Builds two rubros, one brand and one article in Limpieza, so Suelto and Suelta are the
        // unused rubro and brand.
        val rubro = c.articulos.guardarRubro(0, "Limpieza", true).valor()
        c.articulos.guardarRubro(0, "Suelto", true).valor()
        c.articulos.guardarMarca(0, "Suelta", true).valor()
        val articulo = c.articulos.guardar(
            DatosArticulo(codigo = "L1", codigoBarras = null, descripcion = "Lavandina", rubroId = rubro,
                costoCent = 500, margen = 0.0, precioCent = 500, stock = 0.0, stockMinimo = 0.0),
        ).valor()
        c.stock.movimientoManual(articulo, TipoMovimientoStock.INGRESO, 2.0, null).valor()

        val antes = c.mantenimiento.resumen()
        // The counts are articles, rubros, brands, unused rubros and unused brands: 1, 2, 1, 1
        // (Suelto) and 1 (Suelta).
        assertEquals(listOf(1, 2, 1, 1, 1), listOf(antes.articulos, antes.rubros, antes.marcas, antes.rubrosSinUso, antes.marcasSinUso))
        // Cleaning removes exactly Suelto and Suelta, for a total of 2.
        assertEquals(2, c.mantenimiento.limpiarSinUso().valor().total)
        // A PedidoVaciado with nothing selected is an error.
        assertTrue(c.mantenimiento.vaciar(PedidoVaciado()) is Resultado.Error)
        // After cleaning, only the article and Limpieza remain, so emptying counts 2. The
        // article's one stock movement is reported separately in movimientosStock.
        val vaciado = c.mantenimiento.vaciar(PedidoVaciado(articulos = true, rubros = true, marcas = true)).valor()
        assertEquals(2, vaciado.total)
        assertEquals(1, vaciado.movimientosStock)
        assertEquals(false, c.mantenimiento.resumen().hayAlgo)
    }

    @Test
    fun reciboBajaElSaldoDelCliente() = runBlocking {
        val cliente = nuevoCliente().valor()
        // With true, the adjustment adds a 1000_00 debt, so the client owes 1000_00 before the
        // receipt.
        c.cuentaCorriente.ajustar(cliente, true, 1000_00, "Saldo anterior").valor()
        val efectivo = c.db.medioPagoDao().activos().first { it.nombre == "Efectivo" }
        // A 400_00 cash receipt leaves 1000_00 − 400_00 = 600_00.
        val recibo = c.cuentaCorriente.registrarRecibo(cliente, listOf(LineaPago(efectivo.id, efectivo.nombre, 400_00)), null).valor()

        // The balance stored on the client and the one the current-account DAO computes must
        // agree.
        assertEquals(600_00L, c.clientes.porId(cliente)!!.saldoCent)
        assertEquals(600_00L, c.db.cuentaCorrienteDao().saldoCliente(cliente))
        // Adding haberCent and debeCent gives 400_00 for the receipt and 1000_00 for the
        // adjustment, in that order.
        assertEquals(listOf(400_00L, 1000_00L), c.cuentaCorriente.extracto(cliente).map { it.haberCent + it.debeCent })
        assertEquals(listOf(recibo), c.cuentaCorriente.recibos(null, null, cliente).map { it.id })
        // pagosDelRecibo returns the single cash line with its amount.
        assertEquals(400_00L, c.cuentaCorriente.pagosDelRecibo(recibo).single().importeCent)
        // A payment line flagged esCuentaCorriente makes the receipt fail with this message.
        assertEquals(
            "Un recibo no se puede cobrar en cuenta corriente.",
            c.cuentaCorriente.registrarRecibo(cliente, listOf(LineaPago(9, "Cuenta corriente", 1, esCuentaCorriente = true)), null)
                .mensajeErrorONulo(),
        )
    }
}
