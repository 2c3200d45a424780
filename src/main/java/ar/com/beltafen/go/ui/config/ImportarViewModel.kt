/*
 * Drives an import screen through one StateFlow of EstadoImportar. Choosing a file resets the
 * state and asks contenedor.importacion to analyze it. Importing stores the applied result, and
 * any error is kept in mensaje until it is cleared. importar needs a file already stored by
 * elegir.
 */
package ar.com.beltafen.go.ui.config

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Resultado
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Flujo de importación: elegir archivo → vista previa → confirmar. */
class ImportarViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoImportar())
    val estado: StateFlow<EstadoImportar> = _estado.asStateFlow()

    fun elegir(uri: Uri, nombre: String) {
        // Builds a fresh EstadoImportar instead of copying, so previa, mensaje and aplicado from
        // an earlier file are dropped.
        _estado.update { EstadoImportar(archivo = uri, nombreArchivo = nombre, trabajando = true) }
        viewModelScope.launch {
            when (val res = contenedor.importacion.analizar(uri)) {
                is Resultado.Ok -> _estado.update { it.copy(previa = res.valor, trabajando = false) }
                is Resultado.Error -> _estado.update {
                    it.copy(mensaje = res.mensaje, trabajando = false)
                }
            }
        }
    }

    fun importar() {
        // With no chosen file the call returns at once and leaves trabajando unchanged.
        val archivo = _estado.value.archivo ?: return
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            when (val res = contenedor.importacion.importar(archivo)) {
                is Resultado.Ok -> _estado.update {
                    // Clearing previa on success hides the preview while aplicado keeps res.valor.
                    it.copy(previa = null, trabajando = false, aplicado = res.valor)
                }
                is Resultado.Error -> _estado.update {
                    it.copy(trabajando = false, mensaje = res.mensaje)
                }
            }
        }
    }

    /**
     * Only mensaje is cleared, so the same error is not shown again.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
