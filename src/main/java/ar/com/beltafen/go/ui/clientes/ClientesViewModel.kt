/*
 * Keeps the client list state, filled on creation and reloaded after a short pause whenever the
 * search text changes.
 */
package ar.com.beltafen.go.ui.clientes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ClientesViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoClientes())
    val estado: StateFlow<EstadoClientes> = _estado.asStateFlow()

    /**
     * Each keystroke cancels the pending search, so keys at 0, 100 and 250 ms cause one reload, at
     * 450 ms.
     */
    private var busqueda: Job? = null

    init {
        recargar()
    }

    fun onTexto(texto: String) {
        _estado.update { it.copy(texto = texto) }
        busqueda?.cancel()
        // Espera breve antes de buscar para no consultar en cada tecla
        busqueda = viewModelScope.launch {
            delay(200)
            recargar()
        }
    }

    fun recargar() {
        viewModelScope.launch {
            // The search runs inside update with the current text, capped at 100 results; a
            // concurrent state change makes update rerun the lambda, search included.
            _estado.update {
                it.copy(
                    clientes = contenedor.clientes.buscar(
                        texto = it.texto,
                        limite = 100,
                    ),
                )
            }
        }
    }
}
