/*
 * Holds composable lambdas as fields of a single object, so each one exists once and every
 * reference shares the same instance. Three lambdas pass a step number and heading text to Titulo,
 * two add vertical gaps between lazy list items, and two show short text inside a row.
 */
package ar.com.beltafen.go.ui.masiva

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Static composable lambdas used by the MasivaScreen list items and buttons.
internal object MasivaScreenSingletons {
    /**
     * The step number goes to Titulo as a string, not as an Int.
     */
    val lambda_781939590: @Composable LazyItemScope.() -> Unit = {
        Titulo("1", "A qué artículos")
    }

    val lambda_468939710: @Composable LazyItemScope.() -> Unit = {
        Titulo("2", "Qué les cambio")
    }

    val lambda_31194048: @Composable LazyItemScope.() -> Unit = {
        Titulo("3", "Redondeo del precio")
    }

    /**
     * An empty Spacer takes its size from its padding alone, so 2 dp above and 2 dp below make a 4
     * dp gap.
     */
    val lambda_836733314: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.padding(vertical = 2.dp))
    }

    /**
     * By the same sum, 10 dp on each side makes a 20 dp gap.
     */
    val lambda_1704660676: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.padding(vertical = 10.dp))
    }

    // RowScope.() -> Unit
    val lambda_1064895127: @Composable RowScope.() -> Unit = {
        Text("Marcar los de la lista")
    }

    // RowScope.() -> Unit
    val lambda_458228114: @Composable RowScope.() -> Unit = {
        Text("Ninguno")
    }
}
