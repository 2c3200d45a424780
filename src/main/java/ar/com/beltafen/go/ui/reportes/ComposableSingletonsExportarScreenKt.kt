package ar.com.beltafen.go.ui.reportes

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Literales Compose de ExportarScreen compartidos como singletons.
internal object ComposableSingletonsExportarScreenKt {
    // Texto del botón de compartir.
    val textoEnviar: @Composable RowScope.() -> Unit = {
        Text("Enviar por WhatsApp o correo")
    }

    // Aclaración sobre el formato del archivo exportado.
    val aclaracionFormato: @Composable ColumnScope.() -> Unit = {
        Text(
            "El archivo sale en formato Excel (.xlsx) y se abre con Excel, Google Sheets o LibreOffice. Cada hoja trae el encabezado fijo y los filtros puestos.",
            modifier = Modifier.padding(14.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
