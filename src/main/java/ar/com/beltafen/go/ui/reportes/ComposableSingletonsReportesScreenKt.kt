package ar.com.beltafen.go.ui.reportes

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Literales Compose de ReportesScreen compartidos como singletons.
internal object ComposableSingletonsReportesScreenKt {
    // Ícono de la acción de exportar.
    val `lambda-1`: @Composable () -> Unit = {
        Icon(Icons.Default.TableChart, contentDescription = "Exportar a Excel")
    }
    /**
     * Section headings for the reports list. Each runs in a LazyItemScope, so it is its own lazy
     * list item and is composed only while near the visible area.
     */
    val `lambda-2`: @Composable LazyItemScope.() -> Unit = {
        Titulo("Cómo se vendió")
    }
    /**
     * The figures under this heading are an estimate, and the title says so to the user.
     */
    val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        Titulo("Rentabilidad estimada")
    }
    val `lambda-4`: @Composable LazyItemScope.() -> Unit = {
        Titulo("Con qué te pagaron")
    }
    val `lambda-5`: @Composable LazyItemScope.() -> Unit = {
        Titulo("Lo que más se vende")
    }
    val `lambda-6`: @Composable LazyItemScope.() -> Unit = {
        Titulo("Por rubro")
    }
    val `lambda-7`: @Composable LazyItemScope.() -> Unit = {
        Titulo("Cuentas corrientes")
    }
    val `lambda-8`: @Composable LazyItemScope.() -> Unit = {
        Titulo("Quién compra más")
    }
    val `lambda-9`: @Composable LazyItemScope.() -> Unit = {
        Titulo("Stock")
    }

    // Separación vertical al final de la lista.
    val `lambda-10`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.padding(vertical = 10.dp))
    }
}
