/*
 * Holds seven composable slot lambdas for the categories screen as private fields of a singleton
 * object. They are created once at object initialization and exposed only through getters that
 * return the stored fields unchanged, so every call hands back the same instance. cancelarText and
 * guardarText carry a RowScope receiver for Row-scoped content slots, and the other five take no
 * receiver. Only the delete icon depends on the surrounding theme, through its error tint.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable lambdas of the categories screen, kept as shared single instances.
object ComposableSingletonsRubrosScreen {

    private val nombreText: @Composable () -> Unit = {
        Text("Nombre")
    }

    private val cancelarText: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    private val guardarText: @Composable RowScope.() -> Unit = {
        Text("Guardar")
    }

    private val editIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, contentDescription = "Editar")
    }

    private val nuevoRubroText: @Composable () -> Unit = {
        Text("Nuevo rubro")
    }

    /**
     * The tint is read from MaterialTheme.colorScheme.error whenever this runs inside a
     * composition, so its color follows the theme in effect at the call site.
     */
    private val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Borrar",
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * With a null contentDescription, accessibility services get no label for this icon.
     */
    private val addIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
    }

    fun `getLambda$_1044581233$app_release`(): @Composable () -> Unit {
        return nombreText
    }

    fun `getLambda$_753345955$app_release`(): @Composable () -> Unit {
        return nuevoRubroText
    }

    fun `getLambda$_1661114193$app_release`(): @Composable RowScope.() -> Unit {
        return cancelarText
    }

    fun `getLambda$_1504895108$app_release`(): @Composable () -> Unit {
        return addIcon
    }

    fun `getLambda$647512910$app_release`(): @Composable () -> Unit {
        return editIcon
    }

    fun `getLambda$_898003579$app_release`(): @Composable () -> Unit {
        return deleteIcon
    }

    fun `getLambda$389294705$app_release`(): @Composable RowScope.() -> Unit {
        return guardarText
    }
}
