/*
 * Drives the restocking screen: a collector started at construction copies the rows observed from
 * contenedor.reposicion into one EstadoReposicion flow, and each user action (a camera scan, a
 * typed search, a row edit, apply) launches a coroutine in viewModelScope that calls the
 * repository. The rows field is written only by that collector, so edits reach the list through
 * the observed flow and not through direct writes. Text search is delayed through the busqueda
 * job, which each new keystroke, confirm or close cancels. mensaje holds one pending message until
 * mensajeVisto clears it.
 */
package ar.com.beltafen.go.ui.reposicion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.ModoStock
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Motor de la pantalla de reposición: la lista de filas viene viva de la base. */
class ReposicionViewModel(private val contenedor: AppContainer) : ViewModel() {

    /**
     * All changes go through update, so coroutines that finish at the same time merge their field
     * changes instead of overwriting each other.
     */
    private val _estado = MutableStateFlow(EstadoReposicion())
    val estado: StateFlow<EstadoReposicion> = _estado.asStateFlow()

    /**
     * Holds the pending delayed search so a newer keystroke, confirmarTexto or cerrarBuscador can
     * cancel it before stale suggestions land.
     */
    private var busqueda: Job? = null

    init {
        viewModelScope.launch {
            // collect keeps running for the life of the scope, and the first emission also turns
            // off cargando.
            contenedor.reposicion.observar().collect { filas ->
                _estado.update { it.copy(filas = filas, cargando = false) }
            }
        }
    }

    // ── Escaneo automático ──

    /** Un código leído por la cámara: se agrega a la lista sin pedir confirmación. */
    fun onCodigoLeido(codigo: String) {
        viewModelScope.launch {
            // On success only the agregados counter grows; the new row itself arrives through the
            // observed flow.
            when (val r = contenedor.reposicion.agregarPorTexto(codigo)) {
                is Resultado.Ok -> _estado.update { it.copy(agregados = it.agregados + 1) }
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    // ── Escaneo manual ──

    fun agregar(articulo: Articulo) {
        viewModelScope.launch {
            when (val r = contenedor.reposicion.agregar(articulo.id)) {
                is Resultado.Ok -> _estado.update {
                    // Clearing texto and sugerencias after a successful add resets the manual
                    // search for the next item.
                    it.copy(texto = "", sugerencias = emptyList(), agregados = it.agregados + 1)
                }
                is Resultado.Error -> _estado.update { it.copy(mensaje = r.mensaje) }
            }
        }
    }

    fun onTexto(texto: String) {
        _estado.update { it.copy(texto = texto) }
        // The cancel comes before the blank check, so clearing the field also drops a search still
        // in flight.
        busqueda?.cancel()
        if (texto.isBlank()) {
            _estado.update { it.copy(sugerencias = emptyList(), buscando = false) }
            return
        }
        _estado.update { it.copy(buscando = true) }
        // Espera breve para no buscar en cada tecla.
        busqueda = viewModelScope.launch {
            // Typing "abc" quickly cancels the jobs for "a" and "ab" during this wait, so only
            // "abc" is searched.
            delay(180)
            // Uses the texto captured for this keystroke, not the current state.
            val resultados = contenedor.articulos.buscarParaVenta(texto)
            _estado.update { it.copy(sugerencias = resultados, buscando = false) }
        }
    }

    fun confirmarTexto() {
        // Confirms whatever onTexto last stored in the state.
        val t = estado.value.texto.trim()
        if (t.isEmpty()) return
        busqueda?.cancel()
        _estado.update { it.copy(buscando = false) }
        viewModelScope.launch {
            // An exact barcode or code match takes priority over the broader search.
            val exacto = contenedor.articulos.porCodigoBarrasOCodigo(t)
            if (exacto != null) {
                // agregar starts its own coroutine, so this one just ends.
                agregar(exacto)
                return@launch
            }
            val resultados = contenedor.articulos.buscarParaVenta(t)
            // A single match is added directly, several are offered as suggestions to pick from,
            // and none gives a message.
            if (resultados.size == 1) agregar(resultados.first())
            else if (resultados.isEmpty()) {
                _estado.update { it.copy(buscando = false, mensaje = "No hay ningún artículo con «$t».") }
            } else {
                _estado.update { it.copy(sugerencias = resultados, buscando = false) }
            }
        }
    }

    fun alternarCamara() = _estado.update { it.copy(camaraActiva = !it.camaraActiva) }

    fun abrirBuscador() = _estado.update { it.copy(mostrarBuscador = true) }

    fun cerrarBuscador() {
        busqueda?.cancel()
        _estado.update {
            it.copy(texto = "", sugerencias = emptyList(), buscando = false, mostrarBuscador = false)
        }
    }

    // ══ EDICIÓN DE RENGLONES ══
    // Cada botón graba al toque.

    fun sumarUno(articuloId: Long) = cambiarCantidad(articuloId, +1.0)

    fun restarUno(articuloId: Long) = cambiarCantidad(articuloId, -1.0)

    /**
     * Shared by both buttons with a delta of +1.0 or -1.0; only errors are written here.
     */
    private fun cambiarCantidad(articuloId: Long, delta: Double) {
        viewModelScope.launch {
            val r = contenedor.reposicion.cambiarCantidad(articuloId, delta)
            if (r is Resultado.Error) _estado.update { it.copy(mensaje = r.mensaje) }
        }
    }

    fun guardarRenglon(
        articuloId: Long,
        modo: ModoStock,
        cantidad: Double,
        costoCent: Long,
        margen: Double,
        precioCent: Long,
    ) {
        viewModelScope.launch {
            // Stock is saved first, and a stock error stops before prices are touched.
            val rStock = contenedor.reposicion.editarStock(articuloId, modo, cantidad)
            if (rStock is Resultado.Error) {
                _estado.update { it.copy(mensaje = rStock.mensaje) }
                return@launch
            }
            // If prices fail after stock succeeded, the stock change stays saved.
            val rPrecios = contenedor.reposicion.editarPrecios(articuloId, costoCent, margen, precioCent)
            if (rPrecios is Resultado.Error) _estado.update { it.copy(mensaje = rPrecios.mensaje) }
        }
    }

    fun onPrecioFinal(articuloId: Long, precioCent: Long) {
        viewModelScope.launch {
            val r = contenedor.reposicion.editarPrecioFinal(articuloId, precioCent)
            if (r is Resultado.Error) _estado.update { it.copy(mensaje = r.mensaje) }
        }
    }

    fun olvidarPrecios(articuloId: Long) {
        viewModelScope.launch { contenedor.reposicion.olvidarPrecios(articuloId) }
    }

    fun quitar(articuloId: Long) {
        // The row leaves the screen through the observed flow.
        viewModelScope.launch { contenedor.reposicion.quitar(articuloId) }
    }

    fun vaciar() {
        viewModelScope.launch {
            contenedor.reposicion.vaciar()
            _estado.update { it.copy(mensaje = "La lista quedó vacía.") }
        }
    }

    fun aplicar() {
        // Ignores a second tap while an apply is running; aplicando is reset on both Ok and Error.
        if (estado.value.aplicando) return
        _estado.update { it.copy(aplicando = true) }
        viewModelScope.launch {
            when (val r = contenedor.reposicion.aplicar()) {
                is Resultado.Ok -> {
                    val v = r.valor
                    _estado.update {
                        it.copy(
                            aplicando = false,
                            mensaje = "Listo: ${partes(v.conStock, v.conPrecios)}.",
                        )
                    }
                }
                is Resultado.Error -> _estado.update {
                    it.copy(aplicando = false, mensaje = r.mensaje)
                }
            }
        }
    }

    /**
     * For conStock 3 and conPrecios 0, only the stock part is produced. Two positive counts are
     * joined with " y ", and two zero counts give "no hubo nada que cambiar".
     */
    private fun partes(conStock: Int, conPrecios: Int): String {
        val p = mutableListOf<String>()
        if (conStock > 0) p += Formatos.plural(conStock, "artículo con stock nuevo", "artículos con stock nuevo")
        if (conPrecios > 0) p += Formatos.plural(conPrecios, "artículo con precio nuevo", "artículos con precio nuevo")
        return if (p.isEmpty()) "no hubo nada que cambiar" else p.joinToString(" y ")
    }

    /**
     * Resetting mensaje to null lets a later identical message count as a new state.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
