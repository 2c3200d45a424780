/*
 * Holds the article-search screen state in a single StateFlow and refreshes the list when the
 * text, category, brand or active filter changes. Filter methods update the state first, then call
 * recargar, which reads that state and loads the first page. cargarMas appends later pages, using
 * the current list length as the offset. Typing is debounced by 200 ms.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Page size for the first load and for each later page. After two pages, the next request starts
 * at offset 80.
 */
private const val PAGINA = 40

/** ViewModel de la consulta de artículos. Todo el trabajo es async. */
class ArticulosViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoArticulos())
    val estado: StateFlow<EstadoArticulos> = _estado.asStateFlow()

    /**
     * Each handle lets a newer request cancel a pending older one of the same kind.
     */
    private var busqueda: Job? = null
    private var carga: Job? = null
    private var cargaMas: Job? = null

    init {
        // Chips: rubros activos y marcas activas.
        viewModelScope.launch {
            contenedor.db.rubroDao().observarActivos().collect { rubros ->
                _estado.update { it.copy(rubros = rubros) }
            }
        }
        viewModelScope.launch {
            _estado.update { it.copy(marcas = contenedor.db.marcaDao().activas(limite = 40)) }
        }
        recargar()
    }

    fun onTexto(texto: String) {
        _estado.update { it.copy(texto = texto) }
        busqueda?.cancel()
        busqueda = viewModelScope.launch {
            delay(200)   // debounce al teclear
            recargar()
        }
    }

    fun filtrarRubro(rubroId: Long?) {
        _estado.update { it.copy(rubroId = rubroId) }
        recargar()
    }

    fun filtrarMarca(marcaId: Long?) {
        // Choosing the brand that is already selected clears the filter. For example, choosing 5
        // twice leaves marcaId null.
        _estado.update { it.copy(marcaId = if (it.marcaId == marcaId) null else marcaId) }
        recargar()
    }

    fun alternarInactivos() {
        _estado.update { it.copy(soloActivos = !it.soloActivos) }
        recargar()
    }

    fun recargar() {
        val e = _estado.value
        carga?.cancel()
        // Cancelling here keeps a late next page from being appended to the list after it has been
        // reset.
        cargaMas?.cancel()
        carga = viewModelScope.launch {
            val total = contenedor.articulos.contar(e.texto, e.rubroId, e.marcaId, e.soloActivos)
            val pagina = contenedor.articulos.buscar(
                e.texto, e.rubroId, e.marcaId, e.soloActivos,
                limite = PAGINA, desde = 0,
            )
            _estado.update { it.copy(articulos = pagina, total = total.toInt()) }
        }
    }

    /** Scroll paginado (40+40): trae la siguiente página y la acumula. */
    fun cargarMas() {
        // Skips the call while a fetch is still running, so the same offset is not requested
        // twice.
        if (cargaMas?.isActive == true) return
        val e = _estado.value
        cargaMas = viewModelScope.launch {
            val pagina = contenedor.articulos.buscar(
                e.texto, e.rubroId, e.marcaId, e.soloActivos,
                limite = PAGINA, desde = e.articulos.size,
            )
            _estado.update { it.copy(articulos = it.articulos + pagina) }
        }
    }

    fun abrirEscaner() = _estado.update { it.copy(escaneando = true) }
    fun cerrarEscaner() = _estado.update { it.copy(escaneando = false) }

    fun onCodigoLeido(codigo: String) {
        // A scanned code replaces the search text and reloads at once, with no debounce.
        _estado.update { it.copy(texto = codigo, escaneando = false) }
        recargar()
    }

    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
