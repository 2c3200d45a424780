package ar.com.beltafen.go.ui.config

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.pdf.Compartir
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * VM de la copia de seguridad. Delega toda la lógica al servicio de respaldo del contenedor.
 */
class RespaldoViewModel(private val contenedor: AppContainer) : ViewModel() {

    /**
     * Only this ViewModel writes the state; screens get the read-only view.
     */
    private val _estado = MutableStateFlow(EstadoRespaldo())
    val estado: StateFlow<EstadoRespaldo> = _estado.asStateFlow()

    /** El nombre sugerido para proponer al usuario en el selector de archivos. */
    fun nombreSugerido(): String = contenedor.backup.nombreSugerido()

    /** Exporta la copia a la [destino] elegida en el selector del sistema. */
    fun exportar(destino: Uri) {
        // Set before launching so the loading state shows at once; every branch below clears it
        // again.
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            val mensaje = when (val r = contenedor.backup.exportar(destino)) {
                is Resultado.Ok -> {
                    // Divides by 1024 for KB; if valor is an integer count this rounds down, e.g.
                    // 1536 bytes shows 1 KB and anything under 1024 shows 0 KB.
                    val kb = r.valor / 1024
                    "Copia guardada (${kb} KB)."
                }
                is Resultado.Error -> r.mensaje
            }
            // One update clears loading and sets the message together, so observers never see the
            // result while loading is still on.
            _estado.update { it.copy(trabajando = false, mensaje = mensaje) }
        }
    }

    /**
     * Genera una copia y la comparte para llevársela a otro dispositivo.
     * Si no se puede abrir el menú para compartir, deja un mensaje para el usuario.
     */
    fun compartir(contexto: Context) {
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            when (val r = contenedor.backup.copiaParaCompartir()) {
                is Resultado.Ok -> {
                    val abierto = Compartir.compartirArchivo(
                        contexto = contexto,
                        archivo = r.valor,
                        texto = "Copia de seguridad de BELTAFEN GO.",
                        tipo = "application/octet-stream",
                        titulo = "Enviar la copia de seguridad",
                    )
                    // When the share menu opened, no message is set, so no Snackbar appears.
                    _estado.update {
                        it.copy(
                            trabajando = false,
                            mensaje = if (abierto) null else
                                "No se pudo abrir el menú para compartir. Guardá la copia en el teléfono y mandala desde el archivo.",
                        )
                    }
                }
                is Resultado.Error -> _estado.update { it.copy(trabajando = false, mensaje = r.mensaje) }
            }
        }
    }

    /**
     * Restaura desde un archivo que el usuario eligió.
     *
     * @param origen URI del archivo seleccionado.
     * Tras una restauración exitosa, el usuario debe cerrar y volver a abrir la app
     * para ver los datos.
     */
    fun restaurar(origen: Uri) {
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            when (val r = contenedor.backup.restaurar(origen)) {
                is Resultado.Ok -> _estado.update {
                    // restaurado is set only here; the error branch resets it to false, while export
                    // and share leave it untouched.
                    it.copy(
                        trabajando = false,
                        restaurado = true,
                        mensaje = "Copia restaurada. Cerrá y volvé a abrir BELTAFEN GO para verla completa.",
                    )
                }
                is Resultado.Error -> _estado.update { it.copy(trabajando = false, mensaje = r.mensaje, restaurado = false) }
            }
        }
    }

    /** Marca el mensaje como visto para que no se repita el Snackbar. */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
