package ar.com.beltafen.go.ui.config

import android.net.Uri
import ar.com.beltafen.go.domain.ResumenImportacion

/**
 * Lo que muestra la pantalla Importar: el archivo elegido, su análisis previo y el resumen de la aplicación.
 */
data class EstadoImportar(
    val archivo: Uri? = null,
    val nombreArchivo: String = "",
    val previa: ResumenImportacion? = null,
    val aplicado: ResumenImportacion? = null,
    val trabajando: Boolean = false,
    val mensaje: String? = null,
)
