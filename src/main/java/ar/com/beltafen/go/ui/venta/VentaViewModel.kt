package ar.com.beltafen.go.ui.venta

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.Cliente
import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.domain.LineaPago
import ar.com.beltafen.go.domain.LineaVenta
import ar.com.beltafen.go.domain.SolicitudVenta
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Estado de la pantalla de venta.
 *
 * La lectura de códigos va por una cola FIFO: las tres entradas —cámara, "Buscar código" y
 * lector externo— resuelven una tras otra, en el orden en que se recibieron, contra el mismo
 * estado.
 */
class VentaViewModel(private val contenedor: AppContainer) : ViewModel() {

    /** Búsqueda en vivo por texto; [revisionBusqueda] descarta los resultados viejos. */
    private var busqueda: Job? = null
    private var revisionBusqueda = 0L

    private val _estado = MutableStateFlow(EstadoVenta())
    val estado: StateFlow<EstadoVenta> = _estado.asStateFlow()

    /**
     * Lecturas esperando su turno. Todas van por acá, también las de "Buscar código" y el lector
     * externo, para que ninguna entrada tome prioridad sobre las que ya esperaban.
     */
    private val lecturas = Channel<Lectura>(Channel.UNLIMITED)

    /** Avisos sonoros de las lecturas por cámara, como eventos. */
    private val sonidos = Channel<Unit>(Channel.UNLIMITED)
    val sonidosCamara: Flow<Unit> = sonidos.receiveAsFlow()

    /**
     * Una lectura de código. [revision] es la revisión de la búsqueda al recibirla: un resultado
     * viejo no tiene que pisar al actual.
     */
    private data class Lectura(val texto: String, val origen: Origen, val revision: Long)

    private enum class Origen { MANUAL, CAMARA, LECTOR }

    init {
        // Un solo consumidor saca la cola de a uno: es lo que da el orden y lo que hace que
        // una lectura espere a la anterior en vez de pisarla.
        viewModelScope.launch {
            // The loop waits for each reading to finish before taking the next one. The queue is
            // unlimited, so trySend never rejects while the ViewModel is alive.
            for (lectura in lecturas) {
                try {
                    procesarLectura(lectura)
                } catch (e: CancellationException) {
                    // La cancelación se deja seguir.
                    throw e
                } catch (e: Exception) {
                    // On failure the cart is left untouched, and the pending count still goes down
                    // in the finally block.
                    _estado.update {
                        it.copy(aviso = AvisoLectura(error = true, mensaje = "No se pudo consultar ${lectura.texto}. Volvé a escanearlo."))
                    }
                } finally {
                    // La lectura terminó de procesarse, haya salido bien o no.
                    _estado.update { it.copy(lecturasPendientes = it.lecturasPendientes - 1) }
                }
            }
        }
        // Estado por defecto, cargado una vez al abrir.
        viewModelScope.launch {
            // The final-consumer client is selected by default, so confirmar has a client without
            // the user choosing one.
            val consumidor = contenedor.clientes.consumidorFinal()
            _estado.update {
                it.copy(
                    clientes = contenedor.clientes.buscar("", limite = 30),
                    medios = contenedor.db.medioPagoDao().activos(),
                    cajaAbierta = contenedor.caja.cajaAbierta() != null,
                    mostrarStockEnVenta = contenedor.config.comercio().mostrarStockEnVenta,
                    clienteElegido = consumidor,
                )
            }
        }
    }

    fun onTexto(texto: String) {
        cancelarBusqueda()
        val revision = revisionBusqueda
        _estado.update { it.copy(texto = texto, resultados = emptyList(), aviso = null) }
        if (texto.isBlank()) {
            _estado.update { it.copy(resultados = emptyList(), cargando = false) }
            return
        }
        _estado.update { it.copy(cargando = true) }
        busqueda = viewModelScope.launch {
            // Debounce: each keystroke cancels the previous job during this wait, so only text
            // that stays unchanged for 180 ms reaches the database.
            delay(180)
            val r = contenedor.articulos.buscarParaVenta(texto)
            // Cancelling the job may not stop a query that is already running. The revision check
            // keeps an older text's results from overwriting newer ones.
            if (revision == revisionBusqueda) {
                _estado.update { it.copy(resultados = r, cargando = false) }
            }
        }
    }

    /** El botón junto al campo: el texto tipeado entra a la cola como lectura manual. */
    fun confirmarTexto(texto: String = _estado.value.texto) {
        encolarLectura(texto, Origen.MANUAL)
    }

    private fun cancelarBusqueda() {
        busqueda?.cancel()
        // The revision is incremented even if there was no job, so any result already in flight
        // becomes stale.
        revisionBusqueda += 1L
    }

    private fun limpiarBusqueda() {
        cancelarBusqueda()
        _estado.update { it.copy(texto = "", resultados = emptyList(), cargando = false) }
    }

    /** Apaga o enciende el visor sin abandonar el carrito; con el buscador abierto, lo cierra. */
    fun alternarCamara() {
        if (_estado.value.mostrarBuscador) {
            cerrarBuscador()
            return
        }
        _estado.update { it.copy(camaraActiva = !it.camaraActiva) }
    }

    /** Abre el buscador por texto. */
    fun abrirBuscador() = cambiarBuscador(lector = false)

    /** Abre el buscador con el campo del lector externo. */
    fun abrirLector() = cambiarBuscador(lector = true)

    private fun cambiarBuscador(lector: Boolean) {
        limpiarBusqueda()
        _estado.update { it.copy(mostrarBuscador = true, lector = lector, aviso = null) }
    }

    fun cerrarBuscador() {
        limpiarBusqueda()
        // Closing the search panel always turns the camera back on.
        _estado.update { it.copy(mostrarBuscador = false, lector = false, camaraActiva = true) }
    }

    /** Código recibido del lector externo. */
    fun onCodigoLector(codigo: String) = encolarLectura(codigo, Origen.LECTOR)

    fun onCodigoLeido(codigo: String) {
        // Camera readings are dropped while the viewer is off or the search panel is open.
        if (!_estado.value.camaraActiva || _estado.value.mostrarBuscador) return
        encolarLectura(codigo, Origen.CAMARA)
    }

    private fun encolarLectura(texto: String, origen: Origen) {
        val limpio = texto.trim()
        if (limpio.isEmpty()) return
        // Mientras se elige el cobro o se confirma la venta no se aceptan lecturas.
        if (_estado.value.mostrarPago || _estado.value.confirmando) return
        // Tampoco con una venta recién confirmada en pantalla.
        if (_estado.value.ventaConfirmada != null) return
        // Las lecturas tipeadas o del lector externo limpian la búsqueda en curso.
        if (origen != Origen.CAMARA) limpiarBusqueda()
        // The count goes up before the send, and the consumer's finally block brings it back down.
        // abrirPago stays blocked until every queued reading has finished, whether it succeeded or
        // failed.
        _estado.update { it.copy(lecturasPendientes = it.lecturasPendientes + 1) }
        lecturas.trySend(Lectura(limpio, origen, revisionBusqueda))
    }

    private suspend fun procesarLectura(lectura: Lectura) {
        val codigo = lectura.texto
        val porCodigo = contenedor.articulos.porCodigoBarrasOCodigo(codigo)
        // Si el texto tipeado no es un código: con un solo artículo encontrado se agrega; con
        // varios, se muestran los resultados.
        val articulo = porCodigo ?: run {
            // Only typed text falls back to a text search. A camera or external-reader code that
            // matches nothing goes straight to the "not found" notice.
            if (lectura.origen != Origen.MANUAL) return@run null
            val resultados = contenedor.articulos.buscarParaVenta(codigo)
            when {
                resultados.size == 1 -> resultados.first()
                resultados.isNotEmpty() -> {
                    // The results are shown only if nobody has typed or cleared the search since
                    // the reading was queued.
                    if (lectura.revision == revisionBusqueda) {
                        _estado.update { it.copy(texto = codigo, resultados = resultados) }
                    }
                    // With several matches nothing is added to the cart, and there is no notice or
                    // sound. The user picks from the results.
                    return
                }
                else -> null
            }
        }
        if (articulo == null) {
            _estado.update { it.copy(aviso = AvisoLectura(error = true, mensaje = "No se encontró «$codigo». Podés seguir con el próximo artículo.")) }
        } else {
            agregarAlCarrito(articulo)
            // Aviso sonoro solo para las lecturas por cámara.
            if (lectura.origen == Origen.CAMARA) sonidos.trySend(Unit)
        }
    }

    /** Agrega desde los resultados del buscador. */
    fun agregar(articulo: Articulo, cantidad: Double = 1.0) {
        limpiarBusqueda()
        agregarAlCarrito(articulo, cantidad)
    }

    /** Suma la cantidad a la línea del artículo, o crea una línea nueva si no estaba. */
    private fun agregarAlCarrito(articulo: Articulo, cantidad: Double = 1.0) {
        _estado.update { estado ->
            val carritoActual = estado.carrito.toMutableList()
            // The article id identifies the line, so the cart never holds two lines for the same
            // article.
            val indice = estado.carrito.indexOfFirst {
                it.articuloId == articulo.id
            }
            if (indice >= 0) {
                val existente = carritoActual[indice]
                carritoActual[indice] = existente.copy(cantidad = redondear(existente.cantidad + cantidad))
            } else {
                carritoActual.add(LineaVenta.de(articulo, cantidad))
            }
            estado.copy(
                carrito = carritoActual,
                aviso = AvisoLectura(mensaje = "Agregado: ${articulo.descripcion}"),
                ultimoAgregadoId = articulo.id,
                agregados = estado.agregados + 1,
            )
        }
    }

    fun sumar(articuloId: Long) = cambiarCantidad(articuloId, +1.0)
    fun restar(articuloId: Long) = cambiarCantidad(articuloId, -1.0)

    private fun cambiarCantidad(articuloId: Long, delta: Double) {
        _estado.update { estado ->
            val carrito = estado.carrito.mapNotNull {
                if (it.articuloId != articuloId) {
                    it
                } else {
                    val nueva = redondear(it.cantidad + delta)
                    // When the quantity reaches 0 or below, the line is removed. Calling restar on
                    // 0.5 gives -0.5, so the line is dropped rather than left negative.
                    if (nueva <= 0.0) null else it.copy(cantidad = nueva)
                }
            }
            estado.copy(carrito = carrito)
        }
    }

    fun fijarCantidad(articuloId: Long, cantidad: Double) {
        // Zero or a negative quantity removes the line instead of storing it.
        if (cantidad <= 0.0) {
            quitar(articuloId)
            return
        }
        _estado.update { estado ->
            estado.copy(
                carrito = estado.carrito.map {
                    // An id that is not in the cart changes nothing; no line is created.
                    if (it.articuloId != articuloId) it else it.copy(cantidad = redondear(cantidad))
                },
            )
        }
    }

    fun quitar(articuloId: Long) = _estado.update { estado ->
        estado.copy(carrito = estado.carrito.filterNot { it.articuloId == articuloId })
    }

    fun vaciar() = _estado.update { it.copy(carrito = emptyList()) }

    // --- Pago ---
    /**
     * Abre la pantalla de pago con el primer medio que no es cuenta corriente cubriendo el total.
     */
    fun abrirPago() {
        // Una lectura en vuelo todavía puede sumar al carrito: se espera a que termine.
        if (_estado.value.lecturasPendientes > 0) return
        if (_estado.value.carrito.isEmpty()) {
            _estado.update { it.copy(mensajeError = "Agregá algún artículo antes de cobrar.") }
            return
        }
        viewModelScope.launch {
            limpiarBusqueda()
            // mostrarPago is set before the database load, so encolarLectura starts rejecting
            // readings right away.
            _estado.update { it.copy(mostrarPago = true) }
            val medios = contenedor.db.medioPagoDao().activos()
            // Defaults to the first active method that is not a current account. If every method
            // is a current account, the payment screen opens with no lines.
            val punto = medios.firstOrNull { !it.esCuentaCorriente }
            _estado.update {
                it.copy(
                    clientes = contenedor.clientes.buscar("", limite = 30),
                    medios = medios,
                    cajaAbierta = contenedor.caja.cajaAbierta() != null,
                    mostrarPago = true,
                    pagos = if (punto == null) emptyList()
                    else listOf(LineaPago(punto.id, punto.nombre, it.totalCent, esCuentaCorriente = punto.esCuentaCorriente)),
                )
            }
        }
    }

    fun cerrarPago() = _estado.update { it.copy(mostrarPago = false) }

    fun buscarClientes(texto: String) {
        viewModelScope.launch {
            _estado.update { it.copy(clientes = contenedor.clientes.buscar(texto, limite = 30)) }
        }
    }

    fun elegirCliente(cliente: Cliente) = _estado.update { it.copy(clienteElegido = cliente) }

    /** Alta rápida de un cliente desde la pantalla de venta; el cliente creado queda elegido. */
    fun crearClienteRapido(nombre: String, telefono: String?) {
        viewModelScope.launch {
            when (val r = contenedor.clientes.altaRapida(nombre, telefono)) {
                is Resultado.Ok -> {
                    val nuevo = contenedor.clientes.porId(r.valor)
                    _estado.update {
                        it.copy(clientes = contenedor.clientes.buscar("", limite = 30), clienteElegido = nuevo, mensajeError = "Cliente «$nombre» creado.")
                    }
                }
                is Resultado.Error -> _estado.update { it.copy(mensajeError = r.mensaje) }
            }
        }
    }

    /** Pago rápido: reemplaza toda la distribución por UN medio con el total entero. */
    fun pagoUnico(medio: MedioPago) = _estado.update {
        // Any previous split is discarded; one line covers the whole total.
        it.copy(pagos = listOf(LineaPago(medio.id, medio.nombre, it.totalCent, esCuentaCorriente = medio.esCuentaCorriente)))
    }

    /** Agrega un medio con lo que falta pagar; no duplica uno ya presente. */
    fun agregarPago(medio: MedioPago) = _estado.update { estado ->
        if (estado.pagos.any { it.medioPagoId == medio.id }) return@update estado
        // If the payments already cover or exceed the total, the new line starts at 0. For
        // example, with a total of 1000 and 700 paid, the line gets 300.
        val resto = (estado.totalCent - estado.pagadoCent).coerceAtLeast(0L)
        estado.copy(pagos = estado.pagos + LineaPago(medio.id, medio.nombre, resto, esCuentaCorriente = medio.esCuentaCorriente))
    }

    /** Cambia el importe de una línea; lo que no se puede leer queda en 0. */
    fun cambiarImportePago(medioPagoId: Long, texto: String) {
        // Unreadable text sets the line to 0 cents; it does not keep the previous amount.
        val centavos = Dinero.parsearO(texto, 0L)
        _estado.update { estado ->
            estado.copy(
                pagos = estado.pagos.map { if (it.medioPagoId == medioPagoId) it.copy(importeCent = centavos) else it },
            )
        }
    }

    fun quitarPago(medioPagoId: Long) = _estado.update { estado ->
        estado.copy(pagos = estado.pagos.filterNot { it.medioPagoId == medioPagoId })
    }

    fun confirmar(observaciones: String?) {
        // The cart, payments and client are taken from this snapshot. Changes made after the tap
        // do not reach the request.
        val s = _estado.value
        if (s.confirmando) return // segundo tap antes del primero: una sola venta
        val cliente = s.clienteElegido
        if (cliente == null) {
            _estado.update { it.copy(mensajeError = "Elegí el cliente.") }
            return
        }
        _estado.update { it.copy(confirmando = true) }
        viewModelScope.launch {
            val solicitud = SolicitudVenta(cliente.id, s.carrito, s.pagos, observaciones)
            when (val resultado = contenedor.ventas.confirmar(solicitud)) {
                is Resultado.Ok -> {
                    _estado.update {
                        // A non-null ventaConfirmada makes encolarLectura ignore any later
                        // reading.
                        it.copy(confirmando = false, ventaConfirmada = resultado.valor.ventaId, carrito = emptyList(), pagos = emptyList(), mostrarPago = false)
                    }
                }
                is Resultado.Error -> _estado.update { it.copy(confirmando = false, mensajeError = resultado.mensaje) }
            }
        }
    }

    fun mensajeVisto() = _estado.update { it.copy(mensajeError = null) }

    /**
     * Keeps three decimals with Math.round, so halves round up. For example, 0.1 + 0.2 =
     * 0.30000000000000004 becomes 0.3, and 1.2345 becomes 1.235.
     */
    private fun redondear(v: Double): Double = Math.round(v * 1000.0) / 1000.0
}
