/*
 * Walks a cash register through opening, manual movements and closing, and checks the totals the
 * service derives. Opening is refused while a register is open, and movements are refused while
 * none is. Only efectivo movements change the cash balance.
 */
package ar.com.beltafen.go.domain

import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CajaServiceTest {
    private val c = contenedor()

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    @Test
    fun abreRegistraYCierraConElSaldoTeorico() = runBlocking {
        val efectivo = medio(c, "Efectivo").id
        val transferencia = medio(c, "Transferencia").id
        // Sin caja abierta no hay movimientos.
        assertTrue(c.caja.movimientoManual(true, 100, "Cambio", efectivo, null) is Resultado.Error)

        assertTrue(c.caja.abrir(10_000, null).esOk)
        assertTrue(c.caja.abrir(1, null) is Resultado.Error)
        assertTrue(c.caja.movimientoManual(true, 2_000, "Cambio", efectivo, null).esOk)
        assertTrue(c.caja.movimientoManual(false, 500, "Flete", efectivo, null).esOk)
        // Lo que entra por transferencia no es efectivo en el cajón.
        assertTrue(c.caja.movimientoManual(true, 3_000, "Seña", transferencia, null).esOk)

        // The cash balance of 10_000 + 2_000 − 500 = 11_500 leaves out the transfer. Ingresos
        // count both entries, 2_000 + 3_000 = 5_000, and egresos come back negative.
        val estado = c.caja.estado()
        assertEquals(11_500L, estado.saldoEfectivoCent)
        assertEquals(5_000L, estado.ingresosCent)
        assertEquals(-500L, estado.egresosCent)
        // The APERTURA movement carries the register's own number as its voucher number.
        assertEquals(estado.caja!!.numero, c.caja.movimientos(estado.caja!!.id).first { it.tipo == "APERTURA" }.comprobanteNumero)

        // Closing with 11_000 counted stores both the theoretical 11_500 and the counted amount,
        // and the register is no longer open afterwards.
        val cerrada = (c.caja.cerrar(11_000, "Faltan 15") as Resultado.Ok).valor
        assertEquals(11_500L, cerrada.saldoTeoricoCent)
        assertEquals(11_000L, cerrada.saldoContadoCent)
        assertEquals("CERRADA", cerrada.estado)
        assertFalse(c.caja.estado().abierta)
    }
}
