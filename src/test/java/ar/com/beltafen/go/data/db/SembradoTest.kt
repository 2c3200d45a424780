/*
 * Opens the app's real database through BeltafenDatabase.obtener and checks the rows a new install
 * starts with: the payment methods in order, the current-account method, the main deposit, the
 * final-consumer client, the four counters and the point-of-sale setting. A ServidorLicencia is
 * started once for the whole class and closed after it. The database is closed after every test.
 */
package ar.com.beltafen.go.data.db

import androidx.test.core.app.ApplicationProvider
import ar.com.beltafen.go.BeltafenGoApp
import ar.com.beltafen.go.stubs.ServidorLicencia
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** La base real, abierta como la abre la app, trae los datos iniciales de [Sembrado]. */
@RunWith(RobolectricTestRunner::class)
class SembradoTest {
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

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    @Test
    fun baseNuevaTraeLosDatosIniciales() = runBlocking {
        val db = BeltafenDatabase.obtener(ApplicationProvider.getApplicationContext<BeltafenGoApp>())

        assertEquals(
            listOf("Efectivo", "Transferencia", "Mercado Pago", "Tarjeta de débito", "Tarjeta de crédito", "Cuenta corriente"),
            db.medioPagoDao().activos().map { it.nombre },
        )
        assertEquals("Cuenta corriente", db.medioPagoDao().cuentaCorriente()?.nombre)
        assertEquals("Principal", db.depositoDao().principal()?.nombre)
        val cf = db.clienteDao().consumidorFinal()
        assertEquals("CONSUMIDOR FINAL", cf?.nombre)
        assertEquals("1", cf?.codigo)
        // The final consumer exists, as checked just above, yet the registered count is 0, so
        // cantidadRegistrados leaves it out.
        assertEquals(0, db.clienteDao().cantidadRegistrados())
        // Each of the four numerators must exist and start at 1, so the first document of each
        // kind gets number 1. assertNotNull reports the missing key by name.
        for (clave in listOf("VENTA", "RECIBO", "CAJA", "TRANSFERENCIA")) {
            val n = db.numeradorDao().porClave(clave)
            assertNotNull(clave, n)
            assertEquals(1L, n!!.proximo)
        }
        assertEquals("0001", db.configDao().valor("punto_venta"))
    }
}
