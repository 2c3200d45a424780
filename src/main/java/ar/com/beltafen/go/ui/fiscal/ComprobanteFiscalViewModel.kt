/*
 * Holds the state of one fiscal receipt screen in a single StateFlow and loads the receipt, its
 * tax rates, credit notes, credited total and client phone when created. Viewing, sharing and
 * sending by WhatsApp all get the PDF through archivo(), which reuses the file already stored in
 * the state or generates it. Issuing a credit note sets a busy flag and reloads everything on
 * success. Messages and the issued note id stay in the state until the UI clears them with
 * mensajeVisto and notaCreditoVista.
 */
package ar.com.beltafen.go.ui.fiscal

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.pdf.Compartir
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File

class ComprobanteFiscalViewModel(
    private val contenedor: AppContainer,
    private val comprobanteId: Long,
) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoComprobanteFiscal())
    val estado: StateFlow<EstadoComprobanteFiscal> = _estado.asStateFlow()

    init {
        cargar()
    }

    fun cargar() {
        viewModelScope.launch {
            val comprobante = contenedor.facturacion.comprobante(comprobanteId)
            // Only the receipt is fetched before the update, and the other values are read inside
            // the lambda. cargando turns false even when the receipt is null, and telefonoCliente
            // stays null when the receipt or its client is missing.
            _estado.update {
                it.copy(
                    cargando = false,
                    comprobante = comprobante,
                    alicuotas = contenedor.facturacion.alicuotas(comprobanteId),
                    notasCredito = contenedor.facturacion.notasCreditoDe(comprobanteId),
                    acreditadoCent = contenedor.facturacion.acreditadoDe(comprobanteId),
                    telefonoCliente = comprobante?.clienteId?.let { id -> contenedor.clientes.porId(id)?.telefono },
                )
            }
        }
    }

    // Reutiliza el PDF ya generado; si no existe, lo genera y lo guarda en el estado.
    private suspend fun archivo(): File? {
        _estado.value.archivo?.let { return it }
        return when (val resultado = contenedor.facturasPdf.generar(comprobanteId)) {
            is Resultado.Ok -> {
                _estado.update { it.copy(archivo = resultado.valor) }
                resultado.valor
            }
            is Resultado.Error -> {
                _estado.update { it.copy(mensaje = resultado.mensaje) }
                null
            }
        }
    }

    fun verPdf(contexto: Context) {
        viewModelScope.launch {
            // A null file means generation failed, and archivo has already put the error message
            // in the state.
            val pdf = archivo() ?: return@launch
            // A false result is taken as no installed app able to open the PDF.
            if (!Compartir.abrirPdf(contexto, pdf)) {
                _estado.update { it.copy(mensaje = "No hay ninguna aplicación para abrir PDF. Usá «Compartir».") }
            }
        }
    }

    fun compartir(contexto: Context) {
        viewModelScope.launch {
            archivo()?.let { Compartir.compartirPdf(contexto, it, textoMensaje()) }
        }
    }

    fun whatsApp(contexto: Context) {
        viewModelScope.launch {
            val pdf = archivo() ?: return@launch
            Compartir.enviarPorWhatsApp(contexto, pdf, textoMensaje(), _estado.value.telefonoCliente)
        }
    }

    fun emitirNotaCredito(motivo: String, importeCent: Long?) {
        viewModelScope.launch {
            _estado.update { it.copy(trabajando = true) }
            when (val resultado = contenedor.facturacion.notaCredito(comprobanteId, motivo, importeCent)) {
                is Resultado.Ok -> {
                    _estado.update { it.copy(trabajando = false, notaCreditoEmitidaId = resultado.valor.id) }
                    // Reloading brings in the new note and credited total, while the cached PDF is
                    // kept.
                    cargar()
                }
                is Resultado.Error -> _estado.update { it.copy(trabajando = false, mensaje = resultado.mensaje) }
            }
        }
    }

    fun mensajeVisto() {
        _estado.update { it.copy(mensaje = null) }
    }

    fun notaCreditoVista() {
        _estado.update { it.copy(notaCreditoEmitidaId = null) }
    }

    private fun textoMensaje(): String {
        // Without a loaded receipt, a generic label is used as the message text.
        val c = _estado.value.comprobante ?: return "Comprobante"
        return "${c.tipoNombre} ${c.numeroVisible} por ${Formatos.moneda(c.totalCent)}. CAE ${c.cae}."
    }
}
