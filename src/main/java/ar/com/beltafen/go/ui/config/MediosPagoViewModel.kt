/*
 * Backs a payment-method settings screen: the init collector mirrors the DAO's observed list into
 * a StateFlow, and each action runs in viewModelScope and writes through the same DAO, so the
 * shown list refreshes from the database rather than being edited here. Refusals and failures
 * surface as a single text in a second StateFlow, which the UI clears with mensajeVisto once
 * shown.
 */
package ar.com.beltafen.go.ui.config

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.data.db.entity.TipoMedioPago
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MediosPagoViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _medios = MutableStateFlow<List<MedioPago>>(emptyList())
    val medios: StateFlow<List<MedioPago>> = _medios.asStateFlow()

    private val _mensaje = MutableStateFlow<String?>(null)
    val mensaje: StateFlow<String?> = _mensaje.asStateFlow()

    init {
        // The collection lasts until the ViewModel is cleared.
        viewModelScope.launch {
            contenedor.db.medioPagoDao().observarTodos().collect { _medios.value = it }
        }
    }

    fun crear(nombre: String, tipo: TipoMedioPago, afectaCaja: Boolean) {
        viewModelScope.launch {
            val n = nombre.trim()
            if (n.isEmpty()) return@launch
            // Any exception from the insert is caught and reported below as a duplicate name; the
            // new order is one past the highest in the current snapshot, e.g. orders 1, 2, 5 give
            // 6, and an empty list gives 1.
            val resultado = runCatching {
                contenedor.db.medioPagoDao().insertar(
                    MedioPago(
                        nombre = n, tipo = tipo.name,
                        // La cuenta corriente nunca impacta caja; el resto según la marca.
                        afectaCaja = afectaCaja && tipo != TipoMedioPago.CUENTA_CORRIENTE,
                        orden = (_medios.value.maxOfOrNull { it.orden } ?: 0) + 1,
                    )
                )
            }
            if (resultado.isFailure) _mensaje.value = "Ya existe un medio de pago con ese nombre."
        }
    }

    fun alternarActivo(medio: MedioPago) {
        viewModelScope.launch {
            // Only activo changes; deactivating is what the delete refusal suggests instead.
            contenedor.db.medioPagoDao().actualizar(medio.copy(activo = !medio.activo))
        }
    }

    /** Solo permite borrar medios de dueño que no fueron usados en ninguna venta. */
    fun borrar(medio: MedioPago) {
        viewModelScope.launch {
            // System methods are refused before any usage query runs.
            if (medio.esSistema) {
                _mensaje.value = "«${medio.nombre}» es un medio del sistema y no se puede borrar."
                return@launch
            }
            val usos = contenedor.db.medioPagoDao().usosEnVentas(medio.id)
            if (usos > 0) {
                _mensaje.value = "No se puede borrar: se usó en $usos ventas. Desactivalo."
                return@launch
            }
            contenedor.db.medioPagoDao().borrar(medio.id)
        }
    }

    /**
     * Clearing to null keeps the same message from showing again.
     */
    fun mensajeVisto() { _mensaje.update { null } }
}
