/*
 * Holds the statement screen state for one client and runs its actions. recargar fills cliente and
 * up to 200 movimientos; ajustar posts an adjustment, reports the outcome in mensaje and reloads
 * on success; compartirEstado builds a statement file and sends it over WhatsApp. mensaje stays
 * set until mensajeVisto clears it, so each outcome is shown once.
 */
package ar.com.beltafen.go.ui.cc

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.pdf.Compartir
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CuentaDetalleViewModel(
    private val contenedor: AppContainer,
    private val clienteId: Long,
) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoCuenta())
    val estado: StateFlow<EstadoCuenta> = _estado.asStateFlow()

    fun recargar() {
        viewModelScope.launch {
            // Only cliente and movimientos are replaced, so a mensaje set by ajustar survives the
            // reload.
            _estado.update {
                it.copy(
                    cliente = contenedor.clientes.porId(clienteId),
                    movimientos = contenedor.cuentaCorriente.extracto(clienteId, 200),
                )
            }
        }
    }

    fun ajustar(esDebito: Boolean, texto: String, concepto: String) {
        viewModelScope.launch {
            val monto = Dinero.parsearO(texto)
            when (val r = contenedor.cuentaCorriente.ajustar(clienteId, esDebito, monto, concepto)) {
                is Resultado.Ok -> {
                    _estado.update { it.copy(mensaje = "Ajuste registrado.") }
                    // Runs in its own coroutine, so the success mensaje is already set when the
                    // refreshed extract arrives.
                    recargar()
                }
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    fun compartirEstado(contexto: Context) {
        viewModelScope.launch {
            when (val r = contenedor.comprobantes.estadoDeCuenta(clienteId)) {
                is Resultado.Ok -> {
                    // Taken from the last recargar; if the client has not loaded yet, telefono is
                    // passed as null.
                    val cliente = _estado.value.cliente
                    Compartir.enviarPorWhatsApp(
                        contexto = contexto,
                        archivo = r.valor,
                        texto = "Estado de cuenta al ${Fechas.visible(Fechas.ahora())}.",
                        telefono = cliente?.telefono,
                    )
                }
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    /**
     * Called once the UI has shown mensaje.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
