/*
 * Builds and exports the month's IVA sales book, keeping every screen value in one state flow.
 * Startup reads the fiscal ambiente and whether a CUIT is loaded, then triggers the first load.
 * Changing the month or ambiente starts a new load that replaces any load still running. Save and
 * share actions only run once a book is loaded, and they leave a message for the screen that stays
 * until mensajeVisto clears it.
 */
package ar.com.beltafen.go.ui.fiscal

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.fiscal.AmbienteArca
import ar.com.beltafen.go.domain.fiscal.LibroIvaVentas
import ar.com.beltafen.go.domain.pdf.Compartir

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Lleva el Libro de IVA Ventas de un mes: lo arma, ofrece los dos archivos (el
 * IVA Digital y la planilla), y se encarga de guardarlos o compartirlos.
 */
class LibroIvaViewModel(
    private val contenedor: AppContainer
) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoLibroIva())
    val estado: StateFlow<EstadoLibroIva> = _estado.asStateFlow()

    /**
     * The running load, kept so the next call to cargar can cancel it and a slower result for an
     * older month cannot overwrite a newer one.
     */
    private var carga: Job? = null

    init {
        viewModelScope.launch {
            // Both reads finish before the first cargar call, so the first book is built with the
            // configured ambiente rather than the default one.
            val fiscal = contenedor.facturacion.configuracion()
            val comercio = contenedor.config.comercio()
            _estado.update {
                it.copy(
                    ambiente = fiscal.ambiente,
                    cuitCargado = comercio.cuit.isNotBlank()
                )
            }
            cargar()
        }
    }

    /**
     * There is no lower bound, so going back always reloads.
     */
    fun mesAnterior() {
        _estado.update { it.copy(mes = it.mes.minusMonths(1)) }
        cargar()
    }

    fun mesSiguiente() {
        // If the state reports no next month, the month does not change and no load starts.
        if (!_estado.value.hayMesSiguiente) return
        _estado.update { it.copy(mes = it.mes.plusMonths(1)) }
        cargar()
    }

    fun cambiarAmbiente(ambiente: AmbienteArca) {
        _estado.update { it.copy(ambiente = ambiente) }
        cargar()
    }

    private fun cargar() {
        // Cancelling drops the earlier job's final update, and the new job sets cargando again
        // straight away.
        carga?.cancel()
        carga = viewModelScope.launch {
            _estado.update { it.copy(cargando = true) }
            // Reads the state after the update, so desde, hasta and ambiente come from the latest
            // month and ambiente.
            val actual = _estado.value
            val libro = contenedor.libroIva.armar(
                desde = actual.desde,
                hasta = actual.hasta,
                ambiente = actual.ambiente
            )
            _estado.update { it.copy(libro = libro, cargando = false) }
        }
    }

    /** Nombre sugerido del archivo IVA Digital. */
    fun nombreIvaDigital(): String {
        // Falls back to the fixed name when no book is loaded yet or the repository gives no name.
        val libro = _estado.value.libro ?: return "iva-digital.zip"
        return contenedor.libroIva.nombreIvaDigital(libro) ?: "iva-digital.zip"
    }

    fun nombrePlanilla(): String {
        val libro = _estado.value.libro ?: return "libro-iva-ventas.xlsx"
        return contenedor.libroIva.nombrePlanilla(libro) ?: "libro-iva-ventas.xlsx"
    }

    /**
     * On Ok, the value is a count of comprobantes passed to Formatos.plural to build the
     * confirmation text.
     */
    fun guardarIvaDigital(destino: Uri) = trabajar { libro ->
        when (val resultado = contenedor.libroIva.guardarIvaDigital(libro, destino)) {
            is Resultado.Ok -> {
                val total = resultado.valor
                "Archivos guardados: " + Formatos.plural(total, "comprobante", "comprobantes") + "."
            }
            is Resultado.Error -> resultado.mensaje
        }
    }

    fun enviarIvaDigital(contexto: Context) = trabajar { libro ->
        when (val resultado = contenedor.libroIva.archivoIvaDigital(libro)) {
            is Resultado.Ok -> compartir(
                contexto,
                resultado.valor,
                "Libro de IVA Digital — " +
                    "${Fechas.diaVisible(libro.desde)} al ${Fechas.diaVisible(libro.hasta)}.",
                "application/zip",
                "Enviar el IVA Digital"
            )
            is Resultado.Error -> resultado.mensaje
        }
    }

    fun guardarPlanilla(destino: Uri) = trabajar { libro ->
        when (val resultado = contenedor.libroIva.guardarPlanilla(libro, destino)) {
            is Resultado.Ok -> "Planilla guardada."
            is Resultado.Error -> resultado.mensaje
        }
    }

    fun enviarPlanilla(contexto: Context) = trabajar { libro ->
        when (val resultado = contenedor.libroIva.planillaParaCompartir(libro)) {
            is Resultado.Ok -> compartir(
                contexto,
                resultado.valor,
                "Libro de IVA ventas de BELTAFEN GO.",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "Enviar el libro"
            )
            is Resultado.Error -> resultado.mensaje
        }
    }

    /** Corre la acción sobre el libro cargado y deja su mensaje (null si salió todo bien), marcando [EstadoLibroIva.trabajando]. */
    private fun trabajar(accion: suspend (LibroIvaVentas) -> String?) {
        // With no loaded book this returns without marking trabajando or leaving any message.
        val libro = _estado.value.libro ?: return
        _estado.update { it.copy(trabajando = true) }
        // The job is not cancelled by later loads and works on the book captured above, even if
        // the month changes meanwhile.
        viewModelScope.launch {
            // Any Throwable becomes a readable message, so trabajando is cleared on every path.
            val mensaje = try {
                accion(libro)
            } catch (e: Throwable) {
                "No se pudo completar: ${e.message ?: "error desconocido"}."
            }
            _estado.update { it.copy(trabajando = false, mensaje = mensaje) }
        }
    }

    /**
     * Returns null when the share sheet opened, so no message is shown, and otherwise advises
     * saving the file instead.
     */
    private fun compartir(
        contexto: Context,
        archivo: File,
        texto: String,
        mimeType: String,
        titulo: String
    ): String? =
        if (Compartir.compartirArchivo(contexto, archivo, texto, mimeType, titulo)) null
        else "No se pudo abrir el menú para compartir. Guardá el archivo y mandalo desde ahí."

    /**
     * The screen calls this after showing the message, so the same message is not shown again.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
