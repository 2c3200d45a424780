package ar.com.beltafen.go.config

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.articulos.contenedorEnDemo
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.repo.Apariencia
import ar.com.beltafen.go.domain.contenedor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Diseño: el usuario entra por la demo, va a Menú → Configuración → Diseño y pasa a oscuro. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class AparienciaUiTest {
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
    fun modoOscuroYOtraPaletaSeAplicanALaPantalla() {
        tocar("Menú")
        tocar("Configuración")
        tocar("Diseño")
        tocar("Oscuro")
        tocar("Esmeralda")
        regla.waitUntil(10_000) {
            runBlocking { contenedor().config.observarApariencia().first() } == Apariencia("oscuro", "esmeralda")
        }
        // El tema oscuro pone los íconos claros en la barra de estado.
        val ventana = regla.activity.window
        regla.waitUntil(10_000) { !WindowCompat.getInsetsController(ventana, ventana.decorView).isAppearanceLightStatusBars }
        regla.waitUntil(10_000) { regla.onAllNodes(hasText("Oscuro") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
    }
}
