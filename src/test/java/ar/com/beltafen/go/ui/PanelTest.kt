package ar.com.beltafen.go.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.ui.nav.NavGrafo
import ar.com.beltafen.go.ui.theme.BeltafenGoTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanelTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun elPanelMuestraSusAccionesYLlevaALaCaja() {
        // Se entra como un usuario: modo demo desde el servicio de licencia del contenedor.
        val licencia = compose.activity.contenedor.licencia
        licencia.usarModoDemo()
        compose.waitUntil(10_000) { licencia.estado.value.puedeUsar }
        compose.activity.setContent { BeltafenGoTheme { NavGrafo() } }

        compose.onNodeWithText("BELTAFEN GO").assertIsDisplayed()
        compose.onNodeWithText("Modo demo", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Nueva venta").assertIsDisplayed()
        compose.onNodeWithContentDescription("Configuración").assertIsDisplayed()

        compose.onNodeWithText("Caja").performClick()
        compose.onNodeWithText("Sin caja abierta").assertIsDisplayed()
    }
}
