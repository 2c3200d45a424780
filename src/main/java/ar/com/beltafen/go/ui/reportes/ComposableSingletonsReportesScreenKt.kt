/*
 * Holds fixed Compose lambdas for the reports screen: an icon for the export action, eight section
 * headings that each pass a fixed text to Titulo, and a closing spacer. Since they are vals of an
 * object, each lambda is built once and the same instance can be handed to every caller.
 */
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
    val iconoExportar: @Composable () -> Unit = {
        Icon(Icons.Default.TableChart, contentDescription = "Exportar a Excel")
    }
    /**
     * Each heading is a LazyItemScope lambda, so it can be given directly as the content of a lazy
     * list item.
     */
    val tituloComoSeVendio: @Composable LazyItemScope.() -> Unit = {
        Titulo("Cómo se vendió")
    }
    val tituloRentabilidad: @Composable LazyItemScope.() -> Unit = {
        Titulo("Rentabilidad estimada")
    }
    val tituloConQuePagaron: @Composable LazyItemScope.() -> Unit = {
        Titulo("Con qué te pagaron")
    }
    val tituloMasVendido: @Composable LazyItemScope.() -> Unit = {
        Titulo("Lo que más se vende")
    }
    val tituloPorRubro: @Composable LazyItemScope.() -> Unit = {
        Titulo("Por rubro")
    }
    val tituloCuentasCorrientes: @Composable LazyItemScope.() -> Unit = {
        Titulo("Cuentas corrientes")
    }
    val tituloQuienCompraMas: @Composable LazyItemScope.() -> Unit = {
        Titulo("Quién compra más")
    }
    val tituloStock: @Composable LazyItemScope.() -> Unit = {
        Titulo("Stock")
    }

    // Separación vertical al final de la lista.
    val espacioFinal: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.padding(vertical = 10.dp))
    }
}
