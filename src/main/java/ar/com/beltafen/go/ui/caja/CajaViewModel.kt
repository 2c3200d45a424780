/*
 * Keeps the cash-register screen state in one StateFlow and updates it from user actions. Opening,
 * closing and manual movements each parse the typed amount with Dinero.parsearO, call the register
 * service in viewModelScope and put a success or error message into the state. On success they
 * also call recargar to refetch the register, its movements, payment methods and recent registers.
 * The screen calls mensajeVisto after showing a message.
 */
package ar.com.beltafen.go.ui.caja

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CajaViewModel(private val contenedor: AppContainer) : ViewModel() {

    /**
     * Only this class writes the state; the screen reads it through the read-only estado.
     */
    private val _estado = MutableStateFlow(EstadoPantallaCaja())
    val estado: StateFlow<EstadoPantallaCaja> = _estado.asStateFlow()

    fun recargar() {
        viewModelScope.launch {
            val estadoCaja = contenedor.caja.estado()
            _estado.update {
                // With no caja in the state, the list is empty. These lookups run inside update's
                // lambda, which update may rerun if another write lands first.
                val movimientos = estadoCaja.caja?.let { caja -> contenedor.caja.movimientos(caja.id) } ?: emptyList()
                // Los medios de cuenta corriente no se ofrecen en caja.
                val mediosPago = contenedor.db.medioPagoDao().activos()
                    .filter { medio -> !medio.esCuentaCorriente }
                it.copy(
                    caja = estadoCaja,
                    movimientos = movimientos,
                    medios = mediosPago,
                    historial = contenedor.caja.ultimasCajas()
                )
            }
        }
    }

    fun abrir(importe: String, observaciones: String?) {
        viewModelScope.launch {
            when (val r = contenedor.caja.abrir(Dinero.parsearO(importe), observaciones)) {
                is Resultado.Ok -> { _estado.update { it.copy(mensaje = "Caja abierta.") }; recargar() }
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    fun cerrar(importeContado: String, observaciones: String?) {
        viewModelScope.launch {
            when (val r = contenedor.caja.cerrar(Dinero.parsearO(importeContado), observaciones)) {
                is Resultado.Ok -> {
                    // Counted minus theoretical, in cents, with a missing side taken as zero. For
                    // example, 10000 counted against 10500 expected gives -500.
                    val dif = (r.valor.saldoContadoCent ?: 0L) - (r.valor.saldoTeoricoCent ?: 0L)
                    val msg = if (dif == 0L) "Caja cerrada sin diferencias."
                              else "Caja cerrada. Diferencia: ${Formatos.moneda(dif)}."
                    _estado.update { it.copy(mensaje = msg) }; recargar()
                }
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    fun movimiento(esIngreso: Boolean, importe: String, concepto: String, medioPagoId: Long) {
        viewModelScope.launch {
            when (val r = contenedor.caja.movimientoManual(esIngreso, Dinero.parsearO(importe), concepto, medioPagoId, null)) {
                is Resultado.Ok -> { _estado.update { it.copy(mensaje = "Movimiento registrado.") }; recargar() }
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    /**
     * Clears the message so it is not shown again.
     */
    fun mensajeVisto() { _estado.update { it.copy(mensaje = null) } }
}
