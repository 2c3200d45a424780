/*
 * Confirms and voids sales through the ventas service and checks their effect on stock, the cash
 * register and the client's account. It also checks the rules that refuse a sale before anything
 * is written. Each test enters demo mode first. The article helper saves code A1 at 1000 cents,
 * and solicitud sells 2 units, so every sale totals 2000 cents split across the payment lines.
 */
package ar.com.beltafen.go.domain

import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VentaServiceTest {
    private val c = contenedor()

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    /**
     * Saves the test article and returns its id. A failed save ends the test with a
     * ClassCastException.
     */
    private fun articulo(stock: Double): Long = runBlocking {
        val r = c.articulos.guardar(
            DatosArticulo(
                codigo = "A1", codigoBarras = null, descripcion = "Yerba", rubroId = null,
                costoCent = 600, margen = 0.0, precioCent = 1000, stock = stock, stockMinimo = 0.0,
            ),
        )
        (r as Resultado.Ok).valor
    }

    /**
     * Pays efectivo in cash and adds a current-account line only when fiado is above zero. The
     * caller must make the two amounts add up to 2000 for the sale to pass.
     */
    private fun solicitud(clienteId: Long, articuloId: Long, efectivo: Long, fiado: Long): SolicitudVenta {
        val art = runBlocking { c.articulos.porId(articuloId)!! }
        val ef = medio(c, "Efectivo")
        val cc = medio(c, "Cuenta corriente")
        return SolicitudVenta(
            clienteId = clienteId,
            lineas = listOf(LineaVenta.de(art, 2.0)),
            pagos = listOfNotNull(
                LineaPago(ef.id, ef.nombre, efectivo),
                if (fiado > 0) LineaPago(cc.id, cc.nombre, fiado, esCuentaCorriente = true) else null,
            ),
        )
    }

    @Test
    fun confirmarMueveStockCajaYCuentaYAnularLosRevierte() = runBlocking {
        entrarEnDemo(c)
        val artId = articulo(10.0)
        val clienteId = (c.clientes.altaRapida("Ana", null) as Resultado.Ok).valor
        // El alta rápida queda activa: aparece en la lista de clientes de la venta.
        assertTrue(c.clientes.buscar("").any { it.id == clienteId })
        // The register opens with 5000, so the sale's cash shows up on top of it.
        assertTrue(c.caja.abrir(5000, null).esOk)

        // The sale is 1500 in cash plus 500 on account. Stock drops to 10 − 2 = 8, cash rises to
        // 5000 + 1500 = 6500, the register's sales show only the 1500 cash part, and the client
        // owes 500.
        val venta = c.ventas.confirmar(solicitud(clienteId, artId, efectivo = 1500, fiado = 500))
        assertTrue(venta.toString(), venta is Resultado.Ok)
        val ventaId = (venta as Resultado.Ok).valor.ventaId
        assertEquals(8.0, c.articulos.porId(artId)!!.stock, 0.0)
        c.caja.estado().let {
            assertEquals(6500L, it.saldoEfectivoCent)
            assertEquals(1500L, it.ventasCent)
        }
        assertEquals(500L, c.clientes.porId(clienteId)!!.saldoCent)

        // Voiding puts back the two units, the 1500 cash and the 500 debt, and marks the sale
        // ANULADA.
        assertTrue(c.ventas.anular(ventaId, "Error").esOk)
        assertEquals(10.0, c.articulos.porId(artId)!!.stock, 0.0)
        assertEquals(5000L, c.caja.estado().saldoEfectivoCent)
        assertEquals(0L, c.clientes.porId(clienteId)!!.saldoCent)
        assertEquals("ANULADA", c.ventas.venta(ventaId)!!.estado)
        // Una venta anulada no se anula dos veces.
        assertTrue(c.ventas.anular(ventaId, null) is Resultado.Error)
    }

    @Test
    fun consumidorFinalNoFiaYPagosDebenSumarElTotal() = runBlocking {
        entrarEnDemo(c)
        val artId = articulo(10.0)
        val cf = c.clientes.consumidorFinal()!!.id
        // The final consumer cannot take 500 on account, and 1900 alone falls 100 short of 2000,
        // so both sales are refused.
        assertTrue(c.ventas.confirmar(solicitud(cf, artId, efectivo = 1500, fiado = 500)) is Resultado.Error)
        assertTrue(c.ventas.confirmar(solicitud(cf, artId, efectivo = 1900, fiado = 0)) is Resultado.Error)
        // Nada se escribió: el stock sigue igual.
        assertEquals(10.0, c.articulos.porId(artId)!!.stock, 0.0)
    }

    @Test
    fun dosRenglonesDelMismoArticuloNoPasanElStock() = runBlocking {
        entrarEnDemo(c)
        // With negative stock forbidden, two lines of 2 units each need 4 against a stock of 3,
        // although each line alone would fit. The payment of 4000 matches the 4 × 1000 total, so
        // stock is the only reason left for a refusal.
        c.config.guardar(c.config.comercio().copy(permitirStockNegativo = false))
        val art = c.articulos.porId(articulo(3.0))!!
        val ef = medio(c, "Efectivo")
        val r = c.ventas.confirmar(
            SolicitudVenta(
                clienteId = c.clientes.consumidorFinal()!!.id,
                lineas = listOf(LineaVenta.de(art, 2.0), LineaVenta.de(art, 2.0)),
                pagos = listOf(LineaPago(ef.id, ef.nombre, 4000)),
            ),
        )
        assertTrue(r.toString(), r is Resultado.Error)
        assertEquals(3.0, c.articulos.porId(art.id)!!.stock, 0.0)
    }

    @Test
    fun laDemoRechazaLaVentaOnceDelDia() = runBlocking {
        entrarEnDemo(c)
        // A stock of 100 covers all ten sales. No register is opened, and the sales still go
        // through.
        val artId = articulo(100.0)
        val cf = c.clientes.consumidorFinal()!!.id
        repeat(10) {
            val r = c.ventas.confirmar(solicitud(cf, artId, efectivo = 2000, fiado = 0))
            assertTrue(r.toString(), r.esOk)
        }
        // The eleventh sale is refused with the 10-sale limit, and 100 − 10 × 2 = 80 shows it took
        // no stock.
        val once = c.ventas.confirmar(solicitud(cf, artId, efectivo = 2000, fiado = 0))
        assertTrue(once.mensajeErrorONulo().orEmpty(), once.mensajeErrorONulo().orEmpty().contains("10 ventas"))
        assertEquals(80.0, c.articulos.porId(artId)!!.stock, 0.0)
    }
}
