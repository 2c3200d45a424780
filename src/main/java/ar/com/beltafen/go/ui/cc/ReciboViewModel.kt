package ar.com.beltafen.go.ui.cc

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.entity.Cliente
import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.domain.LineaPago
import ar.com.beltafen.go.domain.pdf.Compartir

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel de **Registrar pago**. Registra un recibo por un importe con un medio de pago del
 * cliente e informa si hay una caja abierta.
 */
class ReciboViewModel(
    private val contenedor: AppContainer,
    private val clienteId: Long,
) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoRecibo())
    val estado: StateFlow<EstadoRecibo> = _estado.asStateFlow()

    init {
        viewModelScope.launch {
            val cli = contenedor.clientes.porId(clienteId)
            val todos = contenedor.db.medioPagoDao().activos()
            // La cuenta corriente no sirve como medio para cobrar un recibo
            val cobrables = todos.filter { !it.esCuentaCorriente }
            // A negative balance loads as zero. With no chargeable method, medioElegido stays null
            // and registrar reports the error.
            _estado.update {
                it.copy(
                    cliente = cli,
                    medios = cobrables,
                    medioElegido = cobrables.firstOrNull(),
                    importe = Formatos.importe((cli?.saldoCent ?: 0L).coerceAtLeast(0L)),
                    cajaAbierta = contenedor.caja.cajaAbierta() != null,
                )
            }
        }
    }

    fun onImporte(v: String) = _estado.update { it.copy(importe = v) }
    fun onObservaciones(v: String) = _estado.update { it.copy(observaciones = v) }
    fun onMedio(medio: MedioPago) = _estado.update { it.copy(medioElegido = medio) }

    fun registrar() {
        // The snapshot taken here supplies the amount and notes; edits made during the save are
        // not sent.
        val s = _estado.value
        // A second tap while a save is running is ignored; guardando is set before the coroutine
        // starts, so a repeated call finds it already true.
        if (s.guardando) return
        val medio = s.medioElegido
        if (medio == null) {
            _estado.update { it.copy(mensaje = "Elegí el medio de pago.") }
            return
        }
        _estado.update { it.copy(guardando = true) }
        viewModelScope.launch {
            // The whole amount goes in one payment line with the chosen method.
            val lineas = listOf(LineaPago(medio.id, medio.nombre, s.importeCent))
            // Blank or whitespace-only notes are sent as null.
            val r = contenedor.cuentaCorriente.registrarRecibo(clienteId, lineas, s.observaciones.trim().ifEmpty { null })
            when (r) {
                is Resultado.Ok -> _estado.update { it.copy(guardando = false, reciboId = r.valor) }
                is Resultado.Error -> _estado.update { it.copy(guardando = false, mensaje = r.mensaje) }
            }
        }
    }

    /** Comparte por WhatsApp el PDF del recibo emitido, al teléfono del cliente. */
    fun compartirRecibo(contexto: Context) {
        // Does nothing until a receipt has been issued and reciboId is set.
        val id = _estado.value.reciboId ?: return
        viewModelScope.launch {
            when (val r = contenedor.comprobantes.recibo(id)) {
                is Resultado.Ok -> {
                    // The phone is read when sharing and may be null if the client or phone is
                    // missing.
                    val tel = _estado.value.cliente?.telefono
                    Compartir.enviarPorWhatsApp(contexto, r.valor, "Te paso el recibo por tu pago. ¡Gracias!", tel)
                }
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    /** Abre el PDF del recibo emitido en el visor del sistema. */
    fun verRecibo(contexto: Context) {
        val id = _estado.value.reciboId ?: return
        viewModelScope.launch {
            when (val r = contenedor.comprobantes.recibo(id)) {
                is Resultado.Ok -> Compartir.abrirPdf(contexto, r.valor)
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    /**
     * Clears the message once the screen has shown it, so it is not shown again.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
