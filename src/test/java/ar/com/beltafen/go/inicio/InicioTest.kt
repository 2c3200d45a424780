/*
 * Starts the real MainActivity under Robolectric, with a local licence server from
 * ServidorLicencia running for the whole class, and checks the first launch. Once RedLocal gives
 * the activity a network, the registration request is rejected and the portal stays on screen with
 * the demo offer. Choosing the demo then opens the panel. The server is started once before the
 * class and closed once after it.
 */
package ar.com.beltafen.go.inicio

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.stubs.RedLocal
import ar.com.beltafen.go.stubs.ServidorLicencia
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InicioTest {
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

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the Compose tree for up to 20 seconds until at least one node carries exactly this
     * text; waitUntil fails the test with a timeout otherwise.
     */
    private fun esperarTexto(texto: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun inicioNuevoRechazadoOfreceLaDemoYLaDemoAbreElPanel() {
        // Con red, el Centro de Soporte (stand-in) rechaza el alta: la app queda en el portal.
        RedLocal.conectar(compose.activity)
        esperarTexto("Este servidor de prueba no habilita dispositivos.")
        // The server records each action it receives, so "register" being present shows the app
        // really reached the network before showing the rejection.
        assertTrue("register" in servidor.acciones)
        compose.onNodeWithText("Empezá a usar BELTAFEN GO").assertExists()

        compose.onNodeWithText("Usar modo demo").performScrollTo().performClick()
        // El panel con la barra inferior y el cartel de la demo.
        esperarTexto("Menú")
        // The demo button must be gone, so the panel replaced the portal rather than being drawn
        // over it.
        compose.onNodeWithText("Usar modo demo").assertDoesNotExist()
        // A substring match, because the demo notice contains "15 días" inside a longer sentence.
        assertTrue(compose.onAllNodesWithText("15 días", substring = true).fetchSemanticsNodes().isNotEmpty())
    }
}
