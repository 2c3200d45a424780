/*
 * In demo mode, ten quick client registrations succeed and the eleventh is refused with a message
 * naming the 10-client limit. The codes then run from 2 to 11. They are sorted with toInt because,
 * as text, "10" and "11" would come before "2".
 */
package ar.com.beltafen.go.domain

import ar.com.beltafen.go.data.db.BeltafenDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClienteServiceTest {
    private val c = contenedor()

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    @Test
    fun laDemoAdmiteDiezClientesConAltaRapida() = runBlocking {
        entrarEnDemo(c)
        repeat(10) { assertTrue(c.clientes.altaRapida("Cliente $it", null).esOk) }
        val once = c.clientes.altaRapida("Cliente 11", null)
        assertTrue(once.mensajeErrorONulo().orEmpty().contains("10 clientes"))
        // Los códigos siguen la numeración después del 1 de CONSUMIDOR FINAL.
        assertEquals((2..11).map { it.toString() }, c.clientes.buscar("cliente").map { it.codigo }.sortedBy { it.toInt() })
    }
}
