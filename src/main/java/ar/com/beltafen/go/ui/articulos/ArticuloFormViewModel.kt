/*
 * Drives the article create/edit form, keeping all of its data in one immutable state object that
 * every handler replaces with a modified copy. The init block loads the selector lists, then
 * either fills defaults for a new article or loads the stored one. Field handlers store raw text.
 * Cost, margin and price handlers keep those three fields consistent with each other. The save
 * method turns the text back into numbers and reports the outcome through the guardado and mensaje
 * flags.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.entity.AlicuotaIva
import ar.com.beltafen.go.data.db.entity.Marca
import ar.com.beltafen.go.data.db.entity.Rubro
import ar.com.beltafen.go.domain.DatosArticulo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Formulario de artículo: recalcula precio o margen según el campo que se edita.
 * Al editar, precarga los datos; al crear, propone el código y el stock mínimo
 * por defecto.
 */
class ArticuloFormViewModel(
    private val contenedor: AppContainer,
    private val articuloId: Long,
) : ViewModel() {

    /**
     * Each change goes through update with copy, which retries atomically, so writes from the init
     * coroutines and from UI handlers don't overwrite each other's fields.
     */
    private val _estado = MutableStateFlow(EstadoFormArticulo())
    val estado: StateFlow<EstadoFormArticulo> = _estado.asStateFlow()

    init {
        viewModelScope.launch {
            // Rubros para el selector: se observa en vivo.
            val rubros = contenedor.db.rubroDao().observarActivos()
            // Launched separately because collecting never finishes, so the rest of init would
            // never run. The list keeps refreshing until viewModelScope is cancelled.
            viewModelScope.launch {
                rubros.collect { lista ->
                    _estado.update { it.copy(rubros = lista) }
                }
            }
            // Brands are read once, unlike rubros, so later brand changes are not reflected in
            // this form.
            _estado.update { it.copy(marcas = contenedor.db.marcaDao().activas(300)) }
            // An articuloId of 0 means a new article. Any other id loads the existing one.
            if (articuloId == 0L) {
                // Alta nueva: prellena código y stock mínimo por defecto.
                _estado.update {
                    it.copy(
                        codigo = contenedor.articulos.proximoCodigo(),
                        stockMinimo = Formatos.cantidad(
                            contenedor.articulos.stockMinimoPorDefecto().toDouble(),
                        ),
                        cargando = false,
                    )
                }
                // Returns early so the edit-loading path below is skipped.
                return@launch
            }
            // A null result leaves the form with its default fields, shows a message and turns off
            // loading.
            val a = contenedor.articulos.porId(articuloId)
            if (a == null) {
                _estado.update { it.copy(cargando = false, mensaje = "El artículo no existe.") }
                return@launch
            }
            // Numbers become display text so the form edits strings. A missing rubroId or marcaId
            // leaves that selector null. The margin, a Double, goes through Dinero.deDouble so it
            // can use the same importe formatting as money.
            _estado.update {
                it.copy(
                    id = a.id,
                    codigo = a.codigo,
                    codigoBarras = a.codigoBarras.orEmpty(),
                    descripcion = a.descripcion,
                    rubro = a.rubroId?.let { id -> contenedor.db.rubroDao().porId(id) },
                    marca = a.marcaId?.let { id -> contenedor.db.marcaDao().porId(id) },
                    costo = Formatos.importe(a.costoCent),
                    margen = Formatos.importe(Dinero.deDouble(a.margen)),
                    precio = Formatos.importe(a.precioCent),
                    stock = Formatos.cantidad(a.stock),
                    stockMinimo = Formatos.cantidad(a.stockMinimo),
                    iva = a.iva,
                    activo = a.activo,
                    cargando = false,
                )
            }
        }
    }

    fun onCodigo(valor: String) = _estado.update { it.copy(codigo = valor) }
    fun onCodigoBarras(valor: String) = _estado.update { it.copy(codigoBarras = valor) }
    fun onDescripcion(valor: String) = _estado.update { it.copy(descripcion = valor) }
    fun onRubro(rubro: Rubro) = _estado.update { it.copy(rubro = rubro) }
    fun onMarca(marca: Marca) = _estado.update { it.copy(marca = marca) }
    fun onStock(valor: String) = _estado.update { it.copy(stock = valor) }
    fun onStockMinimo(valor: String) = _estado.update { it.copy(stockMinimo = valor) }
    fun onActivo(valor: Boolean) = _estado.update { it.copy(activo = valor) }
    fun onIva(valor: AlicuotaIva) = _estado.update { it.copy(iva = valor) }

    /** Editar el costo recalcula el precio con el margen vigente. */
    fun onCosto(valor: String) {
        // Reads the margin from the state inside the update, so the price uses the margin current
        // at that moment.
        _estado.update { e ->
            val costo = Dinero.parsearO(valor)
            // Margin text that parsearDecimal can't read counts as 0.0 through porcentaje.
            val precio = Dinero.precioDesdeCostoYMargen(costo, porcentaje(e.margen))
            e.copy(costo = valor, precio = Formatos.importe(precio))
        }
    }

    /** Editar el margen recalcula el precio. */
    fun onMargen(valor: String) {
        _estado.update { e ->
            val costo = Dinero.parsearO(e.costo)
            // Uses the new margin text with the stored cost. The price is rewritten as formatted
            // text.
            val precio = Dinero.precioDesdeCostoYMargen(costo, porcentaje(valor))
            e.copy(margen = valor, precio = Formatos.importe(precio))
        }
    }

    /** Editar el precio recalcula el margen. */
    fun onPrecio(valor: String) {
        _estado.update { e ->
            val costo = Dinero.parsearO(e.costo)
            val precio = Dinero.parsearO(valor)
            // The margin is recomputed only when the cost is above 0. Otherwise the previous
            // margin text stays. The typed price is stored as typed, not reformatted.
            val margen = if (costo > 0) Formatos.importe(Dinero.deDouble(Dinero.margenDesdeCostoYPrecio(costo, precio)))
            else e.margen
            e.copy(margen = margen, precio = valor)
        }
    }

    /** Abre/cierra el escáner de cámara. */
    fun abrirEscaner() = _estado.update { it.copy(escaneando = true) }
    fun cerrarEscaner() = _estado.update { it.copy(escaneando = false) }

    /** Trae al código de barras lo leído con la cámara y cierra el escáner. */
    fun onCodigoLeido(codigo: String) =
        _estado.update { it.copy(codigoBarras = codigo, escaneando = false) }

    /**
     * The guardando flag ignores repeated taps while a save is running. The snapshot e is taken
     * before launching, so edits made after the tap are not included.
     */
    fun guardar() {
        val e = _estado.value
        if (e.guardando) return
        _estado.update { it.copy(guardando = true) }
        viewModelScope.launch {
            // A blank barcode is saved as null. Price, cost and margin are saved from their
            // current text, even if they were edited out of sync.
            val datos = DatosArticulo(
                id = e.id,
                codigo = e.codigo,
                codigoBarras = e.codigoBarras.ifBlank { null },
                descripcion = e.descripcion,
                rubroId = e.rubro?.id,
                marcaId = e.marca?.id,
                costoCent = Dinero.parsearO(e.costo),
                margen = porcentaje(e.margen),
                precioCent = Dinero.parsearO(e.precio),
                stock = cantidad(e.stock),
                stockMinimo = cantidad(e.stockMinimo),
                iva = e.iva,
                activo = e.activo,
            )
            // Both outcomes reset guardando. Ok sets guardado for the screen to react to. Error
            // keeps the form as it is and shows the repository's message.
            when (val resultado = contenedor.articulos.guardar(datos)) {
                is Resultado.Ok -> _estado.update { it.copy(guardando = false, guardado = true) }
                is Resultado.Error -> _estado.update {
                    it.copy(guardando = false, mensaje = resultado.mensaje)
                }
            }
        }
    }

    /**
     * Clears the message once shown so it doesn't appear again on the next state emission.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }

    /**
     * Empty or unparseable text becomes 0.0, so a blank field is saved as zero.
     */
    private fun porcentaje(texto: String): Double = Dinero.parsearDecimal(texto)?.toDouble() ?: 0.0
    private fun cantidad(texto: String): Double = Dinero.parsearDecimal(texto)?.toDouble() ?: 0.0
}
