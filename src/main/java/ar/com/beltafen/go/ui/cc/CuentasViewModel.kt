/*
 * Exposes every client with its balance for the accounts screen. The list starts empty and stays
 * so until recargar is called, and each reload replaces it whole with the latest result from
 * cuentaCorriente.
 */
package ar.com.beltafen.go.ui.cc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.data.db.entity.Cliente
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Cuentas corrientes: clientes con su saldo. */
class CuentasViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _clientes = MutableStateFlow<List<Cliente>>(emptyList())
    val clientes: StateFlow<List<Cliente>> = _clientes.asStateFlow()

    fun recargar() {
        viewModelScope.launch {
            _clientes.value = contenedor.cuentaCorriente.clientesConSaldo()
        }
    }
}
