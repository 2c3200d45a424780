package ar.com.beltafen.go.clientes

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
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

/** Alta de clientes desde la pantalla, como un usuario nuevo que entra por la demo. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class ClientesUiTest {
    /** La base es un singleton: se cierra después de la actividad, y cada prueba arranca con una nueva. */
    @get:Rule(order = 0)
    val base = object : ExternalResource() {
        override fun before() { contenedorEnDemo() }
        override fun after() = BeltafenDatabase.cerrar()
    }

    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    /** Espera el texto; el del botón flotante sólo está en el árbol sin fusionar. */
    private fun esperarTexto(texto: String) =
        regla.waitUntil(20_000) { regla.onAllNodesWithText(texto, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    private fun tocar(texto: String) {
        esperarTexto(texto)
        regla.onAllNodesWithText(texto, useUnmergedTree = true).onFirst().performClick()
        regla.waitForIdle()
    }

    @Test
    fun dosClientesSeCreanYSeListan() {
        tocar("Menú")
        tocar("Clientes")
        for (nombre in listOf("Ana Pérez", "Bruno Díaz")) {
            tocar("Nuevo")
            esperarTexto("Nuevo cliente")
            regla.onNode(hasSetTextAction() and hasText("Nombre")).performTextInput(nombre)
            tocar("Guardar")
            esperarTexto(nombre)
        }
        esperarTexto("Ana Pérez")
    }
}
