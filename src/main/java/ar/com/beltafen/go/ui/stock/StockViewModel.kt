/*
 * Backs the stock screen by holding one immutable EstadoStock in a StateFlow; every action
 * replaces it through update, and slow work runs in viewModelScope coroutines. Filter actions
 * change the filter and call recargar, which replaces the depots, summary and first page, while
 * cargarMas appends further pages. The article form is opened by elegir or a scanned code, edited
 * by onOperacion, onCantidad, onObservacion and onDestino, and written by confirmar, which reloads
 * the list on success. Export opens with abrirExportar and finishes through guardar or compartir.
 * Async results check that the state still matches before applying, so a late response never
 * overwrites a newer choice.
 */
package ar.com.beltafen.go.ui.stock

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.OpcionFiltro
import ar.com.beltafen.go.data.db.entity.Deposito
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock
import ar.com.beltafen.go.domain.EstadoExistencia
import ar.com.beltafen.go.domain.FiltroExistencias
import ar.com.beltafen.go.domain.FormatoPlanilla
import ar.com.beltafen.go.domain.OrdenExistencias
import ar.com.beltafen.go.domain.pdf.Compartir
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Gestión de stock: lista de existencias y ficha del artículo con
 * ingreso, egreso, transferencia entre depósitos y ajuste a conteo.
 */
class StockViewModel(private val contenedor: AppContainer) : ViewModel() {

    /**
     * Single source of truth for the screen; the UI only reads estado, and every change goes
     * through update so concurrent coroutines never lose each other's fields.
     */
    private val _estado = MutableStateFlow(EstadoStock())
    val estado: StateFlow<EstadoStock> = _estado.asStateFlow()

    /**
     * The list load in flight, kept so a newer recargar can cancel it and only the latest filter's
     * result lands in the state.
     */
    private var carga: Job? = null
    /**
     * Pending debounced text search, cancelled on each keystroke or when filters are cleared.
     */
    private var busqueda: Job? = null

    /**
     * The first load starts as soon as the ViewModel is created, using the default filter in
     * EstadoStock.
     */
    init {
        recargar()
    }

    /**
     * (Re)carga depósitos, resumen y primera página con el filtro actual,
     * cancelando la carga en curso.
     */
    fun recargar() {
        // The filter is read before launching, so the depots, summary and rows all belong to the
        // same filter even if it changes while loading.
        val f = _estado.value.filtro
        carga?.cancel()
        carga = viewModelScope.launch {
            val depositos = contenedor.db.depositoDao().activos()
            val resumen = contenedor.existencias.resumir(f)
            val filas = contenedor.existencias.listar(f, TAMANO_PAGINA, 0)
            // A destination depot already chosen is kept; otherwise the first non-principal depot
            // becomes the default. If every depot is principal it stays null, and a transfer then
            // stops with a message in confirmar.
            _estado.update {
                it.copy(
                    depositos = depositos,
                    depositoDestino = it.depositoDestino
                        ?: depositos.firstOrNull { d -> !d.esPrincipal },
                    resumen = resumen,
                    filas = filas,
                    cargando = false
                )
            }
        }
    }

    /** Paginación: trae más filas del mismo filtro. */
    fun cargarMas() {
        // The offset is the number of rows already shown: with one page of 50 loaded, the next
        // request asks for 50 rows from 50.
        val estadoActual = _estado.value
        viewModelScope.launch {
            val mas = contenedor.existencias.listar(
                filtro = estadoActual.filtro,
                limite = TAMANO_PAGINA,
                desde = estadoActual.filas.size
            )
            // The size check also drops the second of two overlapping calls that asked for the
            // same offset. Dedupe keeps the first occurrence of each article id, so rows already
            // on screen win over repeated ones in the new page.
            _estado.update { actual ->
                // Si el filtro cambió mientras se cargaba, descartar.
                if (actual.filtro != estadoActual.filtro ||
                    actual.filas.size != estadoActual.filas.size
                ) return@update actual
                // Dedupe por id.
                val vistos = HashSet<Long>()
                val unicos = (actual.filas + mas).filter { vistos.add(it.articulo.id) }
                actual.copy(filas = unicos)
            }
        }
    }

    /**
     * The filter text is stored at once so the field shows what was typed, but the reload waits
     * 220 ms; typing "abc" quickly cancels two pending reloads and runs only one.
     */
    fun onTexto(texto: String) {
        _estado.update { it.copy(filtro = it.filtro.copy(texto = texto)) }
        busqueda?.cancel()
        busqueda = viewModelScope.launch {
            delay(220L)
            recargar()
        }
    }

    fun onEstado(estado: EstadoExistencia) {
        _estado.update {
            it.copy(
                filtro = it.filtro.copy(
                    estado = if (it.filtro.estado == estado) EstadoExistencia.TODOS else estado
                )
            )
        }
        recargar()
    }

    fun onOrden(orden: OrdenExistencias) {
        _estado.update { it.copy(filtro = it.filtro.copy(orden = orden)) }
        recargar()
    }

    /** Atajo: artículos sin stock, de menor a mayor stock. */
    fun verNegativos() {
        _estado.update {
            it.copy(
                filtro = it.filtro.copy(
                    estado = EstadoExistencia.SIN_STOCK,
                    orden = OrdenExistencias.MENOR_STOCK
                )
            )
        }
        recargar()
    }

    /**
     * Options depend on the other filter: rubros are limited to the chosen marca and marcas to the
     * chosen rubro. A null id is passed when that filter is empty.
     */
    fun abrirSelector(tipo: TipoSelector) {
        val f = _estado.value.filtro
        _estado.update { it.copy(selector = SelectorAbierto(tipo, emptyList(), cargando = true)) }
        viewModelScope.launch {
            val opciones = when (tipo) {
                TipoSelector.RUBRO -> contenedor.existencias.rubros(f.marcaId)
                TipoSelector.MARCA -> contenedor.existencias.marcas(f.rubroId)
            }
            // The options are applied only if the same selector type is still open; if it was
            // closed or switched meanwhile, the result is discarded.
            _estado.update {
                if (it.selector?.tipo == tipo)
                    it.copy(selector = SelectorAbierto(tipo, opciones))
                else it
            }
        }
    }

    fun cerrarSelector() {
        _estado.update { it.copy(selector = null) }
    }

    /**
     * A null option clears that filter and its shown name. Choosing either option also closes the
     * selector.
     */
    fun elegirOpcion(tipo: TipoSelector, opcion: OpcionFiltro?) {
        _estado.update {
            when (tipo) {
                TipoSelector.RUBRO -> it.copy(
                    filtro = it.filtro.copy(rubroId = opcion?.id),
                    rubroNombre = opcion?.nombre,
                    selector = null
                )
                TipoSelector.MARCA -> it.copy(
                    filtro = it.filtro.copy(marcaId = opcion?.id),
                    marcaNombre = opcion?.nombre,
                    selector = null
                )
            }
        }
        recargar()
    }

    /**
     * Everything but the sort order resets. The pending search is cancelled because recargar below
     * already uses the cleared filter, which avoids a second reload.
     */
    fun limpiarFiltros() {
        busqueda?.cancel()
        _estado.update {
            it.copy(
                filtro = FiltroExistencias(orden = it.filtro.orden),
                rubroNombre = null,
                marcaNombre = null
            )
        }
        recargar()
    }

    // --- Ficha del artículo ---

    /** Abre el escáner; el código leído abre la ficha. */
    fun abrirEscaner() {
        _estado.update { it.copy(escaneando = true) }
    }

    fun cerrarEscaner() {
        _estado.update { it.copy(escaneando = false) }
    }

    /**
     * The scanner closes first. A code that matches no article, or an article with no ficha, ends
     * in a message instead of opening the form.
     */
    fun onCodigoLeido(codigo: String) {
        _estado.update { it.copy(escaneando = false) }
        viewModelScope.launch {
            val articulo = contenedor.articulos.porCodigoBarrasOCodigo(codigo)
            val ficha = articulo?.let { contenedor.existencias.ficha(it.id) }
            if (ficha == null) {
                _estado.update { it.copy(mensaje = "El código $codigo no está registrado.") }
            } else {
                elegir(ficha)
            }
        }
    }

    /**
     * The starting quantity depends on the operation already selected. For example, with CONTEO
     * and a stock of 12 the field shows the formatted 12; otherwise it shows "1". The old movement
     * list is cleared so the previous article's history never shows.
     */
    fun elegir(fila: ArticuloConRubro) {
        _estado.update {
            it.copy(
                articulo = fila,
                // Conteo arranca desde el stock actual; el resto, de 1.
                cantidad = if (it.operacion == OperacionStock.CONTEO)
                    Formatos.cantidad(fila.articulo.stock) else "1",
                observacion = "",
                ultimos = emptyList()
            )
        }
        // Fetches the last five movements of any type over the widest date range, filtering by
        // article only.
        viewModelScope.launch {
            val librillo = contenedor.stock.movimientos(
                articuloId = fila.articulo.id,
                tipo = "",
                desde = "0000-01-01",
                hasta = "9999-12-31",
                limite = 5
            )
            // Applied only if the same article is still open, because the user may have switched
            // articles before this query returned.
            _estado.update {
                if (it.articulo?.articulo?.id == fila.articulo.id)
                    it.copy(ultimos = librillo)
                else it
            }
        }
    }

    fun cerrarFicha() {
        _estado.update { it.copy(articulo = null, ultimos = emptyList()) }
    }

    /**
     * Switching into CONTEO preloads the current stock. Leaving CONTEO resets the field to "1",
     * and between other operations the typed value is kept. For example, "3" typed for INGRESO
     * stays "3" for EGRESO.
     */
    fun onOperacion(operacion: OperacionStock) {
        _estado.update {
            val nuevaCantidad = when {
                operacion == OperacionStock.CONTEO && it.articulo != null ->
                    Formatos.cantidad(it.articulo.articulo.stock)
                it.operacion == OperacionStock.CONTEO -> "1"
                else -> it.cantidad
            }
            it.copy(operacion = operacion, cantidad = nuevaCantidad)
        }
    }

    fun onCantidad(valor: String) {
        _estado.update { it.copy(cantidad = valor) }
    }

    fun onObservacion(valor: String) {
        _estado.update { it.copy(observacion = valor) }
    }

    fun onDestino(deposito: Deposito) {
        _estado.update { it.copy(depositoDestino = deposito) }
    }

    /**
     * Guarda la operación; si sale bien, cierra la ficha y recarga la lista.
     */
    fun confirmar() {
        // Works on a snapshot of the state taken at the tap. The guardando flag stops a second tap
        // from sending the same operation twice.
        val e = _estado.value
        if (e.guardando) return
        val ficha = e.articulo?.articulo ?: run {
            _estado.update { it.copy(mensaje = "Elegí primero el artículo.") }
            return
        }
        // Text that does not parse is rejected with a message and nothing is sent.
        val cantidad = Dinero.parsearDecimal(e.cantidad)?.toDouble() ?: run {
            _estado.update { it.copy(mensaje = "Ingresá una cantidad válida.") }
            return
        }
        // Set before launching so a tap during the save is rejected by the check above.
        _estado.update { it.copy(guardando = true) }
        viewModelScope.launch {
            val obs = e.observacion.trim().ifEmpty { null }
            val resultado = when (e.operacion) {
                OperacionStock.INGRESO -> contenedor.stock.movimientoManual(
                    ficha.id, TipoMovimientoStock.INGRESO, cantidad, obs
                )
                OperacionStock.EGRESO -> contenedor.stock.movimientoManual(
                    ficha.id, TipoMovimientoStock.EGRESO, cantidad, obs
                )
                OperacionStock.CONTEO -> contenedor.stock.ajustarAConteo(
                    ficha.id, cantidad, obs
                )
                // A transfer always goes out of the principal depot. Its success value is replaced
                // by the article's stock as held in the selected row, so the message below has a
                // number like the other operations.
                OperacionStock.TRANSFERENCIA -> {
                    val destino = e.depositoDestino
                    if (destino == null) {
                        Resultado.Error("Elegí el depósito de destino.")
                    } else {
                        val origen = contenedor.stock.depositoPrincipal()
                        contenedor.stock.transferir(
                            depositoOrigenId = origen,
                            depositoDestinoId = destino.id,
                            lineas = listOf(ficha.id to cantidad),
                            observaciones = obs
                        ).let { r ->
                            if (r is Resultado.Ok) Resultado.Ok(ficha.stock) else r
                        }
                    }
                }
            }
            // On success the form closes, the fields reset and the list reloads to show the new
            // stock. On error the form stays open with its values so the user can correct and
            // retry.
            when (resultado) {
                is Resultado.Ok -> {
                    _estado.update {
                        it.copy(
                            guardando = false,
                            articulo = null,
                            cantidad = "1",
                            observacion = "",
                            ultimos = emptyList(),
                            mensaje = "Listo: ${ficha.descripcion}, stock " +
                                "${Formatos.cantidad(resultado.valor.toDouble())}."
                        )
                    }
                    // Refrescar la lista.
                    recargar()
                }
                is Resultado.Error -> _estado.update {
                    it.copy(guardando = false, mensaje = resultado.mensaje)
                }
            }
        }
    }

    // --- Exportación de la lista de stock ---

    fun abrirExportar() {
        // The description is blanked first so the dialog never shows the previous filter's text
        // while the new one loads.
        val f = _estado.value.filtro
        _estado.update { it.copy(exportarAbierto = true, descripcionFiltro = "") }
        viewModelScope.launch {
            val desc = contenedor.existencias.describir(f)
            _estado.update { it.copy(descripcionFiltro = desc) }
        }
    }

    fun cerrarExportar() {
        _estado.update { it.copy(exportarAbierto = false) }
    }

    fun onFormato(formato: FormatoPlanilla) {
        _estado.update { it.copy(formato = formato) }
    }

    /** Nombre sugerido para el archivo según el formato. */
    fun nombreSugerido(): String =
        contenedor.existencias.nombreSugerido(_estado.value.formato)

    /** Escribe el archivo en el destino elegido por el sistema. */
    fun guardar(destino: Uri, formato: FormatoPlanilla) {
        // The format comes from the caller and the filter from the state when the call is made. On
        // success the dialog closes and the message shows the count of exported articles; on error
        // it stays open.
        val f = _estado.value.filtro
        _estado.update { it.copy(exportando = true) }
        viewModelScope.launch {
            val resultado = contenedor.existencias.exportar(destino, f, formato)
            _estado.update { actual ->
                val ok = resultado is Resultado.Ok
                actual.copy(
                    exportando = false,
                    exportarAbierto = if (ok) false else actual.exportarAbierto,
                    mensaje = when (resultado) {
                        is Resultado.Ok -> "Stock exportado: ${
                            Formatos.plural(resultado.valor, "artículo", "artículos")
                        }."
                        is Resultado.Error -> resultado.mensaje
                    }
                )
            }
        }
    }

    /** Genera el archivo y lo manda por el menú del sistema para compartir. */
    fun compartir(contexto: Context) {
        // Filter and format are read together before launching so the shared file matches what the
        // dialog showed.
        val (filtro, formato) = _estado.value.let { it.filtro to it.formato }
        _estado.update { it.copy(exportando = true) }
        viewModelScope.launch {
            when (val r = contenedor.existencias.exportarParaCompartir(filtro, formato)) {
                is Resultado.Ok -> {
                    val abierto = Compartir.compartirArchivo(
                        contexto = contexto,
                        archivo = r.valor,
                        texto = "Stock de ALMACENA.",
                        tipo = formato.tipo,
                        titulo = "Enviar el stock"
                    )
                    // If the system share menu could not open, the dialog stays open and the
                    // message suggests saving to the phone instead. On success any earlier message
                    // is cleared.
                    _estado.update {
                        it.copy(
                            exportando = false,
                            exportarAbierto = if (abierto) false else it.exportarAbierto,
                            mensaje = if (abierto) null else
                                "No se pudo abrir el menú para compartir. " +
                                    "Usá «Guardar en el teléfono» y mandalo desde el archivo."
                        )
                    }
                }
                is Resultado.Error -> _estado.update {
                    it.copy(exportando = false, mensaje = r.mensaje)
                }
            }
        }
    }

    /**
     * Clears the one-shot message once the UI has shown it, so it does not appear again after
     * recomposition.
     */
    fun mensajeVisto() {
        _estado.update { it.copy(mensaje = null) }
    }

    private companion object {
        /**
         * Rows per page for both the first load and each cargarMas call.
         */
        const val TAMANO_PAGINA = 50
    }
}
