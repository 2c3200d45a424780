/*
 * Keeps the whole bulk-editing screen state in one StateFlow and turns user input into a selection
 * plus an operation that are handed to contenedor.masiva. Articles are selected either by filter
 * (text and rubro, searched through contenedor.articulos) or by a manual list of chosen articles,
 * and the two are kept side by side. Every input change clears vistaPrevia, so a preview always
 * matches the current inputs. previsualizar and aplicar snapshot the state, build FiltroMasivo and
 * OperacionMasiva from it, and report back through trabajando and mensaje.
 */
package ar.com.beltafen.go.ui.masiva

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.RedondeoPrecio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.Rubro
import ar.com.beltafen.go.domain.CampoMasivo
import ar.com.beltafen.go.domain.FiltroMasivo
import ar.com.beltafen.go.domain.ModoMasivo
import ar.com.beltafen.go.domain.OperacionMasiva
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Orquestador del editor masivo.
 */
class MasivaViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoMasiva())
    val estado: StateFlow<EstadoMasiva> = _estado.asStateFlow()

    /**
     * Debounce job for typed text. A new keystroke cancels the pending one.
     */
    private var busqueda: Job? = null
    /**
     * The running search. Each reload cancels the previous one, so results from an older query
     * never overwrite newer ones.
     */
    private var recarga: Job? = null

    init {
        // Keeps the rubro list in sync with the active rubros for the ViewModel's whole lifetime.
        viewModelScope.launch { contenedor.db.rubroDao().observarActivos().collect { l -> _estado.update { it.copy(rubros = l) } } }
        recargar()
    }

    /** Cambia el modo de selección (filtro ↔ manual) sin perder el otro. */
    fun onSeleccion(modo: ModoSeleccion) =
        _estado.update { it.copy(seleccion = modo, vistaPrevia = null) }

    // --- SELECCIÓN ---

    fun onTexto(v: String) {
        _estado.update { it.copy(texto = v, buscando = true, vistaPrevia = null) }
        busqueda?.cancel()
        // Typing "abc" within 250 ms cancels the first two jobs, so only one search runs, for
        // "abc".
        busqueda = viewModelScope.launch { delay(250); recargar() }
    }

    fun onRubro(r: Rubro?) {
        _estado.update { it.copy(rubro = r, buscando = true, vistaPrevia = null) }
        // Drops any pending debounced search and reloads at once, because picking a rubro needs no
        // debounce.
        busqueda?.cancel()
        recargar()
    }

    private fun recargar() {
        recarga?.cancel()
        recarga = viewModelScope.launch {
            // The state is read when the coroutine runs, so the search uses the latest texto and
            // rubro.
            val e = _estado.value
            // Only the first 60 rows are listed, while contar counts every match. alcanzados can
            // therefore be larger than the size of encontrados.
            val renglones = contenedor.articulos.buscar(e.texto, e.rubro?.id, soloActivos = true, limite = 60)
            val total = contenedor.articulos.contar(e.texto, e.rubro?.id, soloActivos = true)
            _estado.update { it.copy(encontrados = renglones, alcanzados = total, buscando = false) }
        }
    }

    // --- SELECCIÓN MANUAL (carrito) ---

    /** Agrega o quita el artículo de la selección MANUAL (toggle). */
    fun alternarElegido(articulo: Articulo) = _estado.update {
        // Membership is decided by id, not object equality. A changed copy of an already chosen
        // article is removed rather than added twice.
        val ids = it.elegidos.map { l -> l.id }.toSet()
        val nuevo = if (articulo.id in ids) it.elegidos.filterNot { l -> l.id == articulo.id } else it.elegidos + articulo
        it.copy(elegidos = nuevo, vistaPrevia = null)
    }

    /** Toma TODOS los artículos de la lista actual (aún no elegidos) al carrito de la selección manual. */
    fun elegirLosDeLaLista() = _estado.update {
        val yaElegidos = it.idsElegidos
        // Skips ids already in the cart, so calling this repeatedly adds no duplicates.
        val nuevos = it.encontrados.map { r -> r.articulo }.filter { a -> a.id !in yaElegidos }
        it.copy(elegidos = it.elegidos + nuevos, vistaPrevia = null)
    }

    /** Vacía la selección manual. */
    fun limpiarElegidos() = _estado.update { it.copy(elegidos = emptyList(), vistaPrevia = null) }

    // --- OPERACIÓN ---

    fun onValor(v: String) = _estado.update { it.copy(valor = v, vistaPrevia = null) }
    fun onRedondeo(r: RedondeoPrecio) = _estado.update { it.copy(redondeo = r, vistaPrevia = null) }
    fun onCampo(campo: CampoMasivo) = _estado.update {
        // Al cambiar de campo, ajustar el modo para que quede válido (solo el margen admite puntos).
        val modo = when {
            // For example, choosing MARGEN while modo is AUMENTAR resets it to ESTABLECER. Leaving
            // MARGEN with SUMAR_PUNTOS turns it into AUMENTAR.
            campo == CampoMasivo.MARGEN && it.modo !in listOf(ModoMasivo.ESTABLECER, ModoMasivo.SUMAR_PUNTOS, ModoMasivo.RESTAR_PUNTOS) ->
                ModoMasivo.ESTABLECER
            campo != CampoMasivo.MARGEN && it.modo in listOf(ModoMasivo.SUMAR_PUNTOS, ModoMasivo.RESTAR_PUNTOS) ->
                ModoMasivo.AUMENTAR
            else -> it.modo
        }
        it.copy(campo = campo, modo = modo, vistaPrevia = null)
    }

    fun onModo(modo: ModoMasivo) = _estado.update { it.copy(modo = modo, vistaPrevia = null) }

    // --- PREVIEW / APLICAR ---

    /** El FILTRO resuelto a datos (de acá salen la vista previa y la aplicación). */
    private fun filtro(e: EstadoMasiva): FiltroMasivo =
        if (e.seleccion == ModoSeleccion.MANUAL) FiltroMasivo(idsManuales = e.elegidos.map { it.id })
        else FiltroMasivo(texto = e.texto, rubroId = e.rubro?.id, soloActivos = true)

    /**
     * An empty or unparseable valor becomes 0.0 instead of failing.
     */
    private fun operacion(e: EstadoMasiva): OperacionMasiva =
        OperacionMasiva(e.campo, e.modo, Dinero.parsearDecimal(e.valor)?.toDouble() ?: 0.0, e.redondeo)

    /** Calcula la vista previa de la operación sobre la selección actual. */
    fun previsualizar() {
        // The snapshot is taken before launching, so the preview reflects the inputs at the moment
        // of the call.
        val e = _estado.value
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            val r = contenedor.masiva.previsualizar(filtro(e), operacion(e))
            when (r) {
                is Resultado.Ok -> _estado.update { it.copy(vistaPrevia = r.valor, trabajando = false) }
                is Resultado.Error -> _estado.update { it.copy(vistaPrevia = null, trabajando = false, mensaje = r.mensaje) }
            }
        }
    }

    /**
     * Aplica la operación a la selección; al terminar vacía la selección manual y recarga la búsqueda.
     */
    fun aplicar() {
        val e = _estado.value
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            // The filter and operation come from the snapshot taken at the call, not from later
            // edits.
            when (val r = contenedor.masiva.aplicar(filtro(e), operacion(e))) {
                is Resultado.Ok -> {
                    // Empties the manual cart after success. Then recargar refreshes the list and
                    // count so they reflect the updated articles.
                    _estado.update { it.copy(elegidos = emptyList(), trabajando = false, vistaPrevia = null,
                        mensaje = "Listo: se actualizaron ${Formatos.plural(r.valor, "artículo", "artículos")}.") }
                    recargar()
                }
                is Resultado.Error -> _estado.update { it.copy(trabajando = false, mensaje = r.mensaje) }
            }
        }
    }

    /**
     * The UI calls this after showing mensaje, so the same message is not shown again.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
