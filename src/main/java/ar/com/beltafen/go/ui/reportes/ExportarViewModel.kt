/*
 * Holds the export screen's state in one StateFlow and runs its two export actions: saving to a
 * chosen Uri, or sharing through the system. Each action takes a snapshot of the state and sets
 * trabajando. It then asks contenedor.exportacion, inside viewModelScope, to build the chosen
 * contents for the period, and turns the Resultado into a message. mensajeVisto sets that message
 * back to null.
 */
package ar.com.beltafen.go.ui.reportes

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.ContenidoExportable
import ar.com.beltafen.go.domain.pdf.Compartir

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Estado y acciones de la exportación de la planilla. */
class ExportarViewModel(private val contenedor: AppContainer) : ViewModel() {

    /**
     * Only this class writes the state. Each update applies its change to the latest value, so
     * concurrent changes are not lost.
     */
    private val _estado = MutableStateFlow(EstadoExportar())
    val estado: StateFlow<EstadoExportar> = _estado.asStateFlow()

    /** Cambia el período. No recarga nada. */
    fun onPeriodo(periodo: PeriodoReporte) = _estado.update { it.copy(periodo = periodo) }

    /**
     * Toggles membership: a contenido already chosen is removed, otherwise it is added. Toggling
     * the same item twice leaves elegidos as it was.
     */
    fun alternar(contenido: ContenidoExportable) = _estado.update {
        val elegidos = if (contenido in it.elegidos) it.elegidos - contenido
        else it.elegidos + contenido
        it.copy(elegidos = elegidos)
    }

    /** El nombre de archivo sugerido para el período elegido. */
    fun nombreSugerido(): String =
        contenedor.exportacion.nombreSugerido(_estado.value.desde, _estado.value.hasta)

    /** Escribe la planilla donde el usuario haya elegido. */
    fun guardar(destino: Uri) {
        // The snapshot is read before launching, so the export uses the choices and period as they
        // were when the action was called, even if they change while it runs.
        val ahora = _estado.value
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            val mensaje = when (
                val r = contenedor.exportacion.exportar(
                    destino, ahora.elegidos, ahora.desde, ahora.hasta,
                )
            ) {
                is Resultado.Ok -> "Planilla guardada con " +
                    Formatos.plural(r.valor, "hoja", "hojas") + "."
                is Resultado.Error -> r.mensaje
            }
            // Both outcomes clear trabajando. Copying from the latest state keeps any period or
            // selection change made during the export.
            _estado.update { it.copy(trabajando = false, mensaje = mensaje) }
        }
    }

    /**
     * Comparte la planilla con las aplicaciones que ofrezca el sistema.
     */
    fun compartir(contexto: Context) {
        val ahora = _estado.value
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            val mensaje = when (
                val r = contenedor.exportacion.exportarParaCompartir(
                    ahora.elegidos, ahora.desde, ahora.hasta,
                )
            ) {
                is Resultado.Ok -> {
                    // On Ok, r.valor is the file to share. If the share menu opens, mensaje is
                    // null and nothing is shown.
                    val abierto = Compartir.compartirArchivo(
                        contexto,
                        r.valor,
                        "Planilla de BELTAFEN GO.",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        "Enviar la planilla",
                    )
                    // Si no se pudo abrir el menú, se avisa cómo mandarla igual.
                    if (abierto) null
                    else "No se pudo abrir el menú para compartir. Usá " +
                        "«Guardar la planilla» y mandala desde el archivo."
                }
                is Resultado.Error -> r.mensaje
            }
            _estado.update { it.copy(trabajando = false, mensaje = mensaje) }
        }
    }

    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
