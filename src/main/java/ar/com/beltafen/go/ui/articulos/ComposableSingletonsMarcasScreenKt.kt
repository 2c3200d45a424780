/*
 * Holds seven composable slot lambdas for the brands screen as private fields of a singleton
 * object. They are built once when the object initializes and can be reached only through the
 * matching getters, each of which returns its stored field, so repeated calls yield the same
 * instance. Two of them, guardarText and cancelarText, take a RowScope receiver and fit Row-scoped
 * content slots; the other five take none. The delete icon reads its color from the theme that
 * encloses the caller rather than fixing one.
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

// Composable lambdas of the brands screen, kept as shared single instances.
object ComposableSingletonsMarcasScreen {

    private val guardarText: @Composable RowScope.() -> Unit = {
        Text("Guardar")
    }

    private val nombreText: @Composable () -> Unit = {
        Text("Nombre")
    }

    /**
     * MaterialTheme.colorScheme.error is read each time the lambda runs in a composition, not when
     * the field is created, so the icon picks up the error color of the current theme.
     */
    private val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Borrar",
            tint = MaterialTheme.colorScheme.error
        )
    }

    private val cancelarText: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    private val addIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
    }

    private val nuevaMarcaText: @Composable () -> Unit = {
        Text("Nueva marca")
    }

    private val editIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, contentDescription = "Editar")
    }

    fun `getLambda$147008735$app_release`(): @Composable () -> Unit {
        return nombreText
    }

    fun `getLambda$1603195485$app_release`(): @Composable () -> Unit {
        return nuevaMarcaText
    }

    /**
     * The RowScope receiver stays in the return type, so callers can pass this only where a
     * Row-scoped content lambda is expected.
     */
    fun `getLambda$786268415$app_release`(): @Composable RowScope.() -> Unit {
        return cancelarText
    }

    fun `getLambda$851646332$app_release`(): @Composable () -> Unit {
        return addIcon
    }

    fun `getLambda$_1966500476$app_release`(): @Composable () -> Unit {
        return editIcon
    }

    fun `getLambda$_15334853$app_release`(): @Composable () -> Unit {
        return deleteIcon
    }

    fun `getLambda$111108289$app_release`(): @Composable RowScope.() -> Unit {
        return guardarText
    }
}
