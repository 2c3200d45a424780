/*
 * Exposes the rubro list and the last error as two separate StateFlows. The list mirrors the DAO's
 * observarTodos flow, collected from init while viewModelScope is active, so saves and deletes
 * that succeed show up through that flow. guardar and borrar write only failures into mensaje.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.entity.Rubro
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Gestión de rubros: listado reactivo, alta, edición y borrado.
 */
class RubrosViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _rubros = MutableStateFlow<List<Rubro>>(emptyList())
    val rubros: StateFlow<List<Rubro>> = _rubros.asStateFlow()

    private val _mensaje = MutableStateFlow<String?>(null)
    val mensaje: StateFlow<String?> = _mensaje.asStateFlow()

    init {
        viewModelScope.launch {
            // Each emission replaces the whole list.
            contenedor.db.rubroDao().observarTodos().collect { lista -> _rubros.value = lista }
        }
    }

    /** Crea o edita el rubro; un error queda en [mensaje]. */
    fun guardar(id: Long, nombre: String) {
        viewModelScope.launch {
            val r = contenedor.articulos.guardarRubro(id, nombre, true)
            if (r is Resultado.Error) _mensaje.value = r.mensaje
        }
    }

    /** Borra el rubro; un error queda en [mensaje]. */
    fun borrar(id: Long) {
        viewModelScope.launch {
            val r = contenedor.articulos.borrarRubro(id)
            if (r is Resultado.Error) _mensaje.value = r.mensaje
        }
    }

    /**
     * StateFlow skips values equal to the current one, so if this is not cleared, a repeated
     * identical error would not emit again.
     */
    fun mensajeVisto() {
        _mensaje.value = null
    }
}
