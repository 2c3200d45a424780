package ar.com.beltafen.go.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.articulos.contenedorEnDemo
import ar.com.beltafen.go.data.db.BeltafenDatabase
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Menú: el usuario entra por la demo, abre el menú y escribe una palabra en el buscador. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class MenuTest {
    /** La base es un singleton: se cierra después de la actividad, y cada prueba arranca con una nueva. */
    @get:Rule(order = 0)
    val base = object : ExternalResource() {
        override fun before() { contenedorEnDemo() }
        override fun after() = BeltafenDatabase.cerrar()
    }

    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    private fun tocar(texto: String) {
        regla.waitUntil(20_000) { regla.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }
        regla.onAllNodesWithText(texto).onFirst().performClick()
        regla.waitForIdle()
    }

    @Test
    fun elMenuFiltraSusEntradasPorUnaPalabra() {
        tocar("Menú")
        regla.onNodeWithText("Caja").assertIsDisplayed()

        // "respaldo" está solo entre las palabras extra de la copia de seguridad.
        regla.onNode(hasSetTextAction()).performTextInput("respaldo")
        regla.onNodeWithText("Copia de seguridad").assertIsDisplayed()
        regla.onNodeWithText("Caja").assertDoesNotExist()
    }
}
