/*
 * Runs the cash-register flow on CajaScreen: open with 1000, register a 300 expense, then close
 * counting 650 and expect the reported difference. A local license server starts once for the
 * class. The order-0 rule enters demo mode before the activity rule launches MainActivity, and
 * closes the database after it. @Before then waits until payment methods are seeded, and each UI
 * step is followed by this file's esperar until the expected text appears.
 */
package ar.com.beltafen.go.caja

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.articulos.contenedorEnDemo
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.stubs.ServidorLicencia
import ar.com.beltafen.go.ui.caja.CajaScreen
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Caja: apertura, un egreso manual y el cierre con diferencia, desde la pantalla. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w700dp-h1400dp")
class CajaTest {
    companion object {
        /**
         * Shared by the whole class: started in arrancarServidor and closed in pararServidor.
         */
        private lateinit var servidor: ServidorLicencia

        /** El Centro de Soporte es el stand-in de stubs/ en 127.0.0.1 (siempre rechaza). */
        @JvmStatic
        @BeforeClass
        fun arrancarServidor() {
            servidor = ServidorLicencia.iniciarParaLaApp()
        }

        @JvmStatic
        @AfterClass
        fun pararServidor() = servidor.close()
    }

    /** La base es un singleton: se cierra después de la actividad, y cada prueba arranca con una nueva. */
    @get:Rule(order = 0)
    val base = object : ExternalResource() {
        // Runs before MainActivity is launched, so the app opens already in demo mode.
        override fun before() { contenedorEnDemo() }
        override fun after() = BeltafenDatabase.cerrar()
    }

    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so it always reads the container from the activity the rule currently holds.
     */
    private val c get() = regla.activity.contenedor

    @Before
    fun esperarLosMediosDePago() {
        // JUnit runs @Before inside the rules, so the activity already exists here; the app seeds
        // payment methods asynchronously, so this waits for them.
        esperar { runBlocking { c.db.medioPagoDao().activos().isNotEmpty() } }
    }


    @Test
    fun laCajaAbreTomaUnEgresoYCierraMostrandoLaDiferencia() {
        regla.activity.setContent { CajaScreen(onAtras = {}) }
        esperar { regla.onAllNodesWithText("ABRIR CAJA").fetchSemanticsNodes().isNotEmpty() }
        regla.onNodeWithText("ABRIR CAJA").performClick()
        // Each field is found as a node that accepts text input and carries the label text.
        regla.onNode(hasSetTextAction() and hasText("Con cuánto arrancás")).performTextInput("1000")
        regla.onNodeWithText("Abrir").performClick()
        esperar { regla.onAllNodesWithText("CERRAR CAJA").fetchSemanticsNodes().isNotEmpty() }

        regla.onNodeWithText("− Egreso").performClick()
        regla.onNode(hasSetTextAction() and hasText("Concepto")).performTextInput("Flete")
        regla.onNode(hasSetTextAction() and hasText("Importe")).performTextInput("300")
        regla.onNodeWithText("Registrar").performClick()
        esperar { regla.onAllNodesWithText("Flete").fetchSemanticsNodes().isNotEmpty() }
        // An opening amount of 1000 minus the 300 expense leaves 700, shown as "$ 700,00".
        assert(regla.onAllNodesWithText("$ 700,00").fetchSemanticsNodes().isNotEmpty())

        // The close button may be off screen once the movement is listed.
        regla.onNodeWithText("CERRAR CAJA").performScrollTo().performClick()
        regla.onNode(hasSetTextAction() and hasText("Cuánto efectivo contaste")).performTextReplacement("650")
        // Requiring a click action narrows the match to the clickable node with this text.
        regla.onNode(hasText("Cerrar caja") and hasClickAction()).performClick()
        // Counting 650 against an expected 700 gives 650 − 700 = −50.
        esperar { regla.onAllNodesWithText("Caja cerrada. Diferencia: $ -50,00.").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Unlike the esperar in Demo.kt, this one allows 15 seconds, advances the main looper 50 ms
     * per pass and also waits for Compose to go idle.
     */
    private fun esperar(condicion: () -> Boolean) {
        val limite = System.currentTimeMillis() + 15_000
        while (!condicion()) {
            check(System.currentTimeMillis() < limite) { "No se cumplió a tiempo" }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            regla.waitForIdle()
            Thread.sleep(10)
        }
    }
}
