/*
 * Drives the receipt screen for one sale by loading the sale, its items, payments, client and
 * matching fiscal receipt into a single state flow. The proforma PDF is built lazily by archivo()
 * and cached in that state, and viewing, sharing and WhatsApp all reuse it. Cancelling the sale
 * clears the cached file and reloads everything. Any user-facing message stays in the state until
 * mensajeVisto() clears it.
 */
package ar.com.beltafen.go.ui.venta

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.pdf.Compartir

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ComprobanteViewModel(
    private val contenedor: AppContainer,
    private val ventaId: Long,
) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoComprobante())
    val estado: StateFlow<EstadoComprobante> = _estado.asStateFlow()

    /**
     * Loading begins as soon as the view model is created, so the screen needs no separate
     * trigger.
     */
    init { cargar() }

    fun cargar() {
        viewModelScope.launch {
            val venta = contenedor.ventas.venta(ventaId)
            val fiscal = contenedor.facturacion.configuracion()
            // Comprobante fiscal de la venta (no nota de crédito) del ambiente configurado
            val comprobante = contenedor.facturacion.deVenta(ventaId)
                .firstOrNull { !it.esNotaCredito && it.ambiente == fiscal.ambiente.name }
            // The whole screen state is replaced in one update, so observers never see a
            // half-loaded mix. When the sale is not found, cliente stays null.
            _estado.update {
                it.copy(
                    cargando = false,
                    venta = venta,
                    items = contenedor.ventas.items(ventaId),
                    pagos = contenedor.ventas.pagos(ventaId),
                    cliente = venta?.let { v -> contenedor.clientes.porId(v.clienteId) },
                    facturacionActiva = fiscal.habilitado,
                    comprobanteFiscal = comprobante,
                )
            }
        }
    }

    /**
     * A cached file is returned without regenerating it. Otherwise the proforma is built and
     * stored on success. On failure the error text becomes the message and null is returned, which
     * makes every caller stop early.
     */
    private suspend fun archivo(): File? {
        _estado.value.archivo?.let { return it }
        return when (val r = contenedor.comprobantes.proforma(ventaId)) {
            is Resultado.Ok -> { _estado.update { it.copy(archivo = r.valor) }; r.valor }
            is Resultado.Error -> { _estado.update { it.copy(mensaje = r.mensaje) }; null }
        }
    }

    fun verPdf(contexto: Context) {
        viewModelScope.launch {
            val a = archivo() ?: return@launch
            // A false result means nothing on the device could open the file, so the user is
            // pointed to sharing instead.
            if (!Compartir.abrirPdf(contexto, a)) {
                _estado.update { it.copy(mensaje = "No hay ninguna aplicación para abrir PDF. Usá «Compartir».") }
            }
        }
    }

    fun compartir(contexto: Context) {
        viewModelScope.launch {
            val a = archivo() ?: return@launch
            Compartir.compartirPdf(contexto, a, textoMensaje())
        }
    }

    fun whatsApp(contexto: Context) {
        viewModelScope.launch {
            val a = archivo() ?: return@launch
            Compartir.enviarPorWhatsApp(
                contexto, a, textoMensaje(), _estado.value.cliente?.telefono
            )
        }
    }

    fun anular(motivo: String) {
        viewModelScope.launch {
            when (val r = contenedor.ventas.anular(ventaId, motivo)) {
                is Resultado.Ok -> {
                    // The cached PDF is dropped so the next view or share builds a new file
                    // instead of reusing the one made before cancelling.
                    _estado.update { it.copy(mensaje = "Venta anulada.", archivo = null) }
                    cargar()
                }
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    /**
     * The UI calls this after showing a message, so the same message is not shown again.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }

    private fun textoMensaje(): String {
        // This generic text is used while the sale is still loading or was not found.
        val venta = _estado.value.venta ?: return "Comprobante"
        return "Comprobante ${venta.numero} por ${Formatos.moneda(venta.totalCent)}."
    }
}
