/*
 * Checks that a stored demo period that has run out, or whose two times contradict each other,
 * cuts access on the next start of LicenciaService. Each case writes a JSON period straight into
 * the beltafen_go_demo preferences and builds a fresh service. It waits until the service reports
 * it is ready, asks for the demo, and reads the resulting access state. The local licence server
 * runs for the whole class.
 */
package ar.com.beltafen.go.licencia

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ar.com.beltafen.go.stubs.ServidorLicencia
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeriodoDemoTest {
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

        /**
         * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86 400 000.
         */
        private const val DIA = 86_400_000L
    }

    private val app = ApplicationProvider.getApplicationContext<Context>()

    /** Un servicio de licencia nuevo (como en el próximo arranque) con el periodo guardado. */
    private fun arrancarCon(periodo: String): EstadoUi {
        // commit() writes synchronously, so the period is stored before the new service reads it
        // at start.
        app.getSharedPreferences("beltafen_go_demo", Context.MODE_PRIVATE).edit()
            .putString("periodo", periodo).commit()
        val servicio = LicenciaService(app)
        servicio.iniciar()
        val limite = System.currentTimeMillis() + 20_000
        // Waits in 20 ms steps for up to 20 seconds until the service is ready; check throws
        // IllegalStateException with the message if the deadline passes.
        while (!servicio.estado.value.listo) {
            check(System.currentTimeMillis() < limite) { "La licencia no terminó de cargar." }
            Thread.sleep(20)
        }
        // Una demo ya usada o adulterada no vuelve a empezar.
        servicio.usarModoDemo()
        // Leaves time for the demo request to take effect before the access state is recomputed.
        Thread.sleep(300)
        return servicio.actualizarAcceso()
    }

    @Test
    fun demoVencidaOAdulteradaCortaElAcceso() {
        val ahora = System.currentTimeMillis()
        // Both times are set sixteen days before now, so the period counted from that start has
        // already passed.
        val vencida = arrancarCon(PeriodoDemo(ahora - 16 * DIA, ahora - 16 * DIA).aJson())
        assertEquals(MotivoCorte.DEMO_VENCIDA, vencida.motivo)
        // Being cut off means all three flags are false: no use, no fresh demo, and not inside a
        // demo.
        assertFalse(vencida.puedeUsar || vencida.puedeIniciarDemo || vencida.enDemo)

        // Inicio corrido hacia adelante para ganar días: el reloj guardado queda antes del inicio.
        val adulterada = arrancarCon(PeriodoDemo(ahora + 10 * DIA, ahora).aJson())
        assertEquals(MotivoCorte.DEMO_NO_DISPONIBLE, adulterada.motivo)
        assertFalse(adulterada.puedeUsar || adulterada.puedeIniciarDemo || adulterada.enDemo)
    }
}
