/*
 * Backs the form for creating or editing a client, holding every field in a single
 * EstadoFormCliente StateFlow. On creation it fills that state from the stored client with the
 * given id, or, for id 0, with the code returned by proximoCodigo. The on* setters copy each edit
 * into that state. guardar sends a snapshot of it to contenedor.clientes.guardar and reports the
 * result through guardado or mensaje, which mensajeVisto clears.
 */
package ar.com.beltafen.go.ui.clientes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.entity.CondicionIva
import ar.com.beltafen.go.domain.DatosCliente
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ClienteFormViewModel(
    private val contenedor: AppContainer,
    private val clienteId: Long,
) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoFormCliente())
    val estado: StateFlow<EstadoFormCliente> = _estado.asStateFlow()

    init {
        viewModelScope.launch {
            // Zero marks a new client, so no lookup is made and only the code is prefilled.
            if (clienteId != 0L) {
                // Nullable text values become empty strings so the fields can be edited directly;
                // if porId returns null, loading stops and a not-found message is shown instead.
                contenedor.clientes.porId(clienteId)?.let { c ->
                    _estado.update {
                        it.copy(
                            id = c.id,
                            codigo = c.codigo,
                            nombre = c.nombre,
                            documento = c.documento ?: "",
                            telefono = c.telefono ?: "",
                            direccion = c.direccion ?: "",
                            observaciones = c.observaciones ?: "",
                            condicionIva = c.iva,
                            activo = c.activo,
                            saldoCent = c.saldoCent,
                            esConsumidorFinal = c.esConsumidorFinal,
                            cargando = false,
                        )
                    }
                } ?: _estado.update { it.copy(cargando = false, mensaje = "El cliente no existe.") }
            } else {
                _estado.update { it.copy(codigo = contenedor.clientes.proximoCodigo(), cargando = false) }
            }
        }
    }

    fun onCodigo(v: String) = _estado.update { it.copy(codigo = v) }
    fun onNombre(v: String) = _estado.update { it.copy(nombre = v) }
    fun onDocumento(v: String) = _estado.update { it.copy(documento = v) }
    fun onTelefono(v: String) = _estado.update { it.copy(telefono = v) }
    fun onDireccion(v: String) = _estado.update { it.copy(direccion = v) }
    fun onObservaciones(v: String) = _estado.update { it.copy(observaciones = v) }
    fun onCondicionIva(v: CondicionIva) = _estado.update { it.copy(condicionIva = v) }
    fun onActivo(v: Boolean) = _estado.update { it.copy(activo = v) }

    fun guardar() {
        // The snapshot is taken before the launch, so edits typed while the save runs are not
        // sent.
        val e = _estado.value
        // While a save is running, further calls return without launching a second one.
        if (e.guardando) return
        _estado.update { it.copy(guardando = true) }
        viewModelScope.launch {
            // saldoCent and esConsumidorFinal are loaded into the state but are not passed here.
            val resultado = contenedor.clientes.guardar(
                DatosCliente(
                    id = e.id,
                    codigo = e.codigo,
                    nombre = e.nombre,
                    documento = e.documento,
                    telefono = e.telefono,
                    direccion = e.direccion,
                    observaciones = e.observaciones,
                    condicionIva = e.condicionIva,
                    activo = e.activo,
                ),
            )
            // On error guardando is cleared, so the user can retry after reading mensaje.
            when (resultado) {
                is Resultado.Ok -> _estado.update { it.copy(guardando = false, guardado = true) }
                is Resultado.Error ->
                    _estado.update { it.copy(guardando = false, mensaje = resultado.mensaje) }
            }
        }
    }

    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
