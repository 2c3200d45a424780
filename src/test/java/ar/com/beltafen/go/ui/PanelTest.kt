package ar.com.beltafen.go.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.data.db.BeltafenDatabase
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Panel: el usuario entra por la demo, ve las acciones del panel y toca Caja. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class PanelTest {
    /** La base es un singleton: se cierra después de la actividad, y cada prueba arranca con una nueva. */
    @get:Rule(order = 0)
    val base = object : ExternalResource() {
        override fun after() = BeltafenDatabase.cerrar()
    }

    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    private fun esperar(texto: String, substring: Boolean = false) =
        regla.waitUntil(20_000) { regla.onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun elPanelMuestraSusAccionesYLlevaALaCaja() {
        esperar("Usar modo demo")
        regla.onAllNodesWithText("Usar modo demo").onFirst().performClick()
        esperar("Modo demo", substring = true)

        // El cartel de la demo sale del estado de licencia del contenedor.
        regla.onNodeWithText("Modo demo", substring = true).assertIsDisplayed()
        regla.onNodeWithContentDescription("Abrir venta").assertIsDisplayed()
        regla.onNodeWithContentDescription("Configuración").assertIsDisplayed()

        regla.onNodeWithText("Caja").performClick()
        esperar("Sin caja abierta")
    }
}
