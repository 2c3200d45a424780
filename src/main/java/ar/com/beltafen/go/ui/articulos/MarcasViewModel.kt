/*
 * Keeps one EstadoMarcas in a StateFlow for the screen to observe. On creation it starts
 * collecting the DAO's active brands, so todas follows the table. guardar and borrar go through
 * contenedor.articulos and change state only on error, leaving successful changes to arrive
 * through that flow. mensaje keeps the last error until mensajeVisto clears it.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Resultado
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Gestión de marcas (crear, borrar, listar).
 */
class MarcasViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoMarcas())
    val estado: StateFlow<EstadoMarcas> = _estado.asStateFlow()

    init {
        viewModelScope.launch {
            // The collection runs for the ViewModel's lifetime, and copy swaps only the list, so
            // texto and mensaje are kept.
            contenedor.db.marcaDao().observarActivas().collect { marcas ->
                _estado.update { it.copy(todas = marcas) }
            }
        }
    }

    fun onTexto(valor: String) = _estado.update { it.copy(texto = valor) }

    fun guardar(id: Long, nombre: String) {
        viewModelScope.launch {
            val r = contenedor.articulos.guardarMarca(id, nombre, true)
            if (r is Resultado.Error) _estado.update { it.copy(mensaje = r.mensaje) }
        }
    }

    fun borrar(id: Long) {
        viewModelScope.launch {
            val r = contenedor.articulos.borrarMarca(id)
            if (r is Resultado.Error) _estado.update { it.copy(mensaje = r.mensaje) }
        }
    }

    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
