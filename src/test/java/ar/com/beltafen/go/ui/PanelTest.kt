package ar.com.beltafen.go.ui

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.articulos.alta
import ar.com.beltafen.go.articulos.contenedorEnDemo
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.data.db.BeltafenDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Panel: el usuario entra por la demo, vende dos veces desde la pantalla de venta y vuelve a Inicio. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class PanelTest {
    /** La base es un singleton: se cierra después de la actividad, y cada prueba arranca con una nueva. */
    @get:Rule(order = 0)
    val base = object : ExternalResource() {
        override fun before() { contenedorEnDemo() }
        override fun after() = BeltafenDatabase.cerrar()
    }

    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    private fun esperar(texto: String, substring: Boolean = false) =
        regla.waitUntil(20_000) { regla.onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun tocar(texto: String) {
        esperar(texto)
        regla.onAllNodesWithText(texto).onFirst().performClick()
    }

    private fun veces(texto: String) = regla.onAllNodesWithText(texto).fetchSemanticsNodes().size

    /** En la pantalla de venta: pasa cada código por el lector físico y cobra todo en efectivo. */
    private fun vender(total: String, vararg codigos: String) {
        tocar("Lector físico")
        codigos.forEach { codigo ->
            regla.onNode(hasSetTextAction()).performTextInput(codigo)
            regla.onNode(hasSetTextAction()).performImeAction()
            regla.waitForIdle()
        }
        // Las lecturas se resuelven fuera del hilo de la UI: se cobra cuando el total ya las incluye.
        esperar(total)
        tocar("COBRAR")
        tocar("Efectivo")
        regla.onNodeWithText("CONFIRMAR VENTA").performScrollTo().performClick()
        esperar("Venta registrada")
    }

    @Test
    fun trasDosVentasElPanelMuestraElDiaLaCajaElMesYLoMasVendido() {
        esperar("Modo demo", substring = true)
        // La guía de inicio se abre sola con el uso habilitado; se cierra antes de vender.
        regla.waitUntil(20_000) { regla.onAllNodesWithContentDescription("Cerrar guía").fetchSemanticsNodes().isNotEmpty() }
        regla.onNodeWithContentDescription("Cerrar guía").performClick()
        val c = regla.activity.contenedor
        c.alta("A1", "Yerba mate 1kg", costoCent = 50_000, margen = 100.0, precioCent = 100_000, stock = 10.0)
        c.alta("B1", "Azucar 1kg", costoCent = 40_000, margen = 25.0, precioCent = 50_000, stock = 10.0)
        runBlocking { c.caja.abrir(0, null) }

        regla.onNodeWithContentDescription("Abrir venta").performClick()
        vender("$ 2.500,00", "A1", "A1", "B1")
        tocar("NUEVA VENTA")
        vender("$ 1.000,00", "A1")
        regla.onNodeWithContentDescription("Volver").performClick()

        // Hoy y el mes: $ 3.500 en 2 operaciones, ticket $ 1.750 y ganancia 3.500 - 1.900 = $ 1.600;
        // la caja abierta tiene en efectivo lo cobrado.
        esperar("Ticket promedio")
        esperar("$ 3.500,00")
        assertEquals(3, veces("$ 3.500,00"))
        assertEquals(2, veces("2 operaciones"))
        assertEquals(1, veces("$ 1.750,00"))
        assertEquals(2, veces("$ 1.600,00"))
        regla.onNodeWithText("Abierta").assertExists()

        regla.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Lo más vendido hoy"))
        regla.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Azucar 1kg"))
        regla.onNodeWithText("3 u.").assertExists()
        regla.onNodeWithText("1 u.").assertExists()
        tocar("Ver todo el menú")
        esperar("Todo lo que necesitás para tu comercio")
    }
}
