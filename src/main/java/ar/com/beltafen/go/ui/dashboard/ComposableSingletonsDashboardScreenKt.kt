/*
 * Holds the dashboard's fixed composable contents as lambdas: two section headers, two
 * icon-plus-label rows, two icon-only slots and one text label. Each lambda is a val of a single
 * object, so every caller shares the same instance instead of building a new one on each
 * recomposition.
 */
package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsDashboardScreenKt {
    /**
     * The LazyItemScope receiver means it can only be used as item content inside a lazy list.
     */
    val lambda537033717: @Composable LazyItemScope.() -> Unit =
        @Composable
        {
            Encabezado("Gestión diaria")
        }

    val lambda687509104: @Composable RowScope.() -> Unit =
        @Composable
        {
            // The icon has a null description because the Text beside it carries the label; the 18
            // dp icon and 6 dp gap match the other button row.
            Icon(Icons.Default.Menu, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Menú")
        }

    val lambda1232593498: @Composable RowScope.() -> Unit =
        @Composable
        {
            Icon(Icons.Default.Inventory, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Reponer")
        }

    val lambda1453687221: @Composable LazyItemScope.() -> Unit =
        @Composable
        {
            Encabezado("Lo más vendido hoy")
        }

    /**
     * Icon-only content with no visible text, so contentDescription is what screen readers
     * announce.
     */
    val lambda176962995: @Composable () -> Unit =
        @Composable
        { Icon(Icons.Default.Palette, contentDescription = "Cambiar apariencia") }

    val lambda605368682: @Composable () -> Unit =
        @Composable
        { Icon(Icons.Default.Settings, contentDescription = "Configuración") }

    /**
     * The RowScope receiver lets it fill a Row-based slot, such as a button's content.
     */
    val lambda2121732261: @Composable RowScope.() -> Unit =
        @Composable
        {
            Text("Ver todo el menú")
        }
}
