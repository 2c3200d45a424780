package ar.com.beltafen.go.ui.fiscal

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
 * VM de la pantalla "Facturar venta". Al abrir, consulta si se puede facturar
 * vía [FacturacionService.listaParaFacturar]; si falta algo, muestra el
 * `problema` en vez de la vista previa. Si está lista, calcula la vista previa
 * ([FacturacionService.previsualizar]) y la muestra para confirmar con el botón
 * de emitir.
 */
class FacturarVentaViewModel(
    private val contenedor: AppContainer,
    private val ventaId: Long,
) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoFacturarVenta())
    val estado: StateFlow<EstadoFacturarVenta> = _estado.asStateFlow()

    init {
        cargar()
    }

    fun cargar() {
        viewModelScope.launch {
            val lista = contenedor.facturacion.listaParaFacturar()
            // When not ready, previsualizar is never called and vista stays null.
            if (!lista.listo) {
                _estado.update {
                    it.copy(cargando = false, problema = lista.faltante)
                }
                return@launch
            }
            when (val r = contenedor.facturacion.previsualizar(ventaId)) {
                is Resultado.Ok -> _estado.update {
                    // problema is cleared so a later cargar that succeeds replaces an earlier
                    // error.
                    it.copy(cargando = false, vista = r.valor, problema = null)
                }
                is Resultado.Error -> _estado.update {
                    it.copy(cargando = false, problema = r.mensaje)
                }
            }
        }
    }

    /** Factura la venta. Al OK guarda el id local del comprobante emitido. */
    fun emitir() {
        viewModelScope.launch {
            // emitiendo is true only while facturarVenta runs.
            _estado.update { it.copy(emitiendo = true) }
            when (val r = contenedor.facturacion.facturarVenta(ventaId)) {
                is Resultado.Ok -> _estado.update {
                    it.copy(emitiendo = false, emitidoId = r.valor.id)
                }
                is Resultado.Error -> _estado.update {
                    // Errors go to mensaje rather than problema, so the preview stays shown;
                    // mensajeVisto clears it.
                    it.copy(emitiendo = false, mensaje = r.mensaje)
                }
            }
        }
    }

    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
