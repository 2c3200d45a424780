package ar.com.beltafen.go.ui.nav

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Contenido del botón que abre el menú completo. */
internal val verTodoElMenu: @Composable RowScope.() -> Unit = {
    Text("Ver todo el men\u00fa")
}
