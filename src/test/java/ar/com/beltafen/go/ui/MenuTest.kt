package ar.com.beltafen.go.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.ui.nav.NavGrafo
import ar.com.beltafen.go.ui.theme.BeltafenGoTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun elMenuFiltraSusEntradasPorUnaPalabra() {
        val licencia = compose.activity.contenedor.licencia
        licencia.usarModoDemo()
        compose.waitUntil(10_000) { licencia.estado.value.puedeUsar }
        compose.activity.setContent { BeltafenGoTheme { NavGrafo() } }

        compose.onNodeWithText("Menú").performClick()
        compose.onNodeWithText("Caja").assertIsDisplayed()

        // "respaldo" está solo entre las palabras extra de la copia de seguridad.
        compose.onNode(hasSetTextAction()).performTextInput("respaldo")
        compose.onNodeWithText("Copia de seguridad").assertIsDisplayed()
        compose.onNodeWithText("Caja").assertDoesNotExist()
    }
}
