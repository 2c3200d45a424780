/*
 * Keeps the app's licence state, built from a saved local snapshot and from signed requests to a
 * remote support API, and publishes it to the UI as a StateFlow. iniciar loads the snapshot and
 * forces one sync, then registers a network callback and starts a 15-minute heartbeat. Every path
 * that changes the state ends in recalcular, which combines the snapshot with the demo period to
 * decide whether the app may be used. Requests are signed by Identidad over a pipe-joined string
 * of action, ids, a random nonce and a clock-corrected timestamp, and are sent through
 * ClienteSoporte. A Mutex keeps one sync running at a time, and read acknowledgements for notices
 * stay queued in the snapshot until the server accepts them.
 */
package ar.com.beltafen.go.licencia

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * The secure store and the demo store default to instances built on the application context, so
 * callers can pass their own.
 */
class LicenciaService(
    contexto: Context,
    // La propiedad beltafen.licencia.url, si está, reemplaza la dirección del Centro de Soporte.
    private val urlApi: String = System.getProperty("beltafen.licencia.url")
        ?: "https://www.soporte.example/sistemas/soporte_panel/public/api/app_go.php",
    private val huellaExigida: String = "",
    private val versionNombre: String = "1.12.0",
    private val versionCodigo: Int = 18,
    private val almacen: AlmacenSeguro = AlmacenSeguro(contexto.applicationContext),
    private val demostracion: AlmacenDemo = AlmacenDemo(contexto.applicationContext),
) {
    private val app = contexto.applicationContext
    private val identidad = Identidad(app, almacen)
    private val cliente = ClienteSoporte(urlApi, versionNombre)
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others; cerrar cancels this
     * whole scope, including the heartbeat and the demo timer.
     */
    private val alcance = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held for the whole of a sync so that two requests never run at once.
     */
    private val candado = Mutex()
    private val azar = SecureRandom()

    private val _estado = MutableStateFlow(EstadoUi())
    val estado: StateFlow<EstadoUi> = _estado.asStateFlow()

    val codigoInstalacion: String get() = _estado.value.codigoInstalacion

    private var observadorRed: ConnectivityManager.NetworkCallback? = null
    private var vigilanciaIniciada = false
    /**
     * Added to the local epoch seconds in every signed timestamp: if the server reports
     * 1,700,000,100 while the phone reads 1,700,000,000, later timestamps are the local time plus
     * 100.
     */
    private var desfaseSegundos = 0L // servidor menos reloj local
    /**
     * Starts at 0, so the first non-forced sync always passes the interval check.
     */
    private var ultimoIntentoMs = 0L
    /**
     * The one pending timer that re-evaluates access while a demo runs; each recalcular replaces
     * it.
     */
    private var vigilanciaDemo: Job? = null

    // ---- Ciclo de vida --------------------------------------------------------

    fun iniciar() {
        if (vigilanciaIniciada) return
        vigilanciaIniciada = true
        // The order matters: the snapshot must be loaded before the first sync, because
        // sincronizar reads its estado to choose between register and check.
        alcance.launch {
            cargarLocal()
            sincronizar(forzar = true)
            vigilarRed()
            latido()
        }
    }

    /** Carga el snapshot guardado y prepara la identidad. */
    private suspend fun cargarLocal() {
        val local = withContext(Dispatchers.IO) {
            // A failure here is ignored; sincronizar tries to prepare the identity again before it
            // signs anything.
            runCatching { identidad.preparar() }
            val guardado = almacen.leer(CLAVE_ESTADO)?.let { EstadoLocal.desdeJson(it) }
            val deviceId = identidad.deviceId
            // The snapshot counts only if its deviceId is non-blank and equals the current one,
            // ignoring case.
            val coincide = guardado != null &&
                guardado.deviceId.isNotBlank() &&
                guardado.deviceId.equals(deviceId, ignoreCase = true)

            // Si el snapshot guardado corresponde a otro dispositivo, se descarta.
            val original = if (coincide) guardado!! else EstadoLocal()
            // A snapshot from another device is also deleted from the store so it is not read
            // again.
            if (guardado != null && !coincide) almacen.borrar(CLAVE_ESTADO)
            // A missing or unparsable saved offset falls back to 0.
            desfaseSegundos = almacen.leer(CLAVE_DESFASE)?.toLongOrNull() ?: 0L
            original.copy(
                deviceId = deviceId,
                codigoInstalacion = original.codigoInstalacion.ifBlank {
                    identidad.codigoInstalacion
                },
            )
        }
        // Sets listo, which actualizarAcceso waits for before it does any work.
        _estado.value = recalcular(_estado.value.copy(listo = true), local)
    }

    private fun recalcular(base: EstadoUi, local: EstadoLocal): EstadoUi {
        val ahora = System.currentTimeMillis()
        // relojMaximoMs only moves forward: with 5000 stored and a clock reading 4000, it stays
        // 5000.
        val seguro = local.copy(relojMaximoMs = maxOf(local.relojMaximoMs, ahora))
        // Any exception while registering or reading the demo period becomes PeriodoDemo(invalido
        // = true) instead of propagating.
        val periodoDemo = runCatching {
            // Con licencia activa, se registra la activación en el almacén de demo.
            if (seguro.estado == EstadoLicencia.ACTIVO) {
                demostracion.registrarActivacion()
            }
            demostracion.leer()
        }.getOrElse { PeriodoDemo(invalido = true) }
        val valores = evaluarAcceso(seguro, periodoDemo, ahora, versionNombre)
        // Mientras dure la demo, se reevalúa el acceso como máximo cada minuto.
        vigilanciaDemo?.cancel()
        if (valores.enDemo) {
            vigilanciaDemo = alcance.launch {
                // Waits for the smaller of the remaining demo time and one minute, with at least 1
                // ms: 3 minutes left gives 60,000 ms and 20 seconds left gives 20,000 ms.
                // actualizarAcceso then calls recalcular, which schedules the next wait, so the
                // checks form a chain.
                delay(minOf(valores.demoRestanteMs, 60_000L).coerceAtLeast(1L))
                actualizarAcceso()
            }
        }
        return base.copy(
            local = seguro,
            puedeUsar = valores.puedeUsar,
            motivo = valores.motivo,
            codigoInstalacion = seguro.codigoInstalacion.ifBlank { identidad.codigoInstalacion },
            enDemo = valores.enDemo,
            puedeIniciarDemo = valores.puedeIniciarDemo,
            diasDemoRestantes = valores.diasDemoRestantes,
        )
    }

    private fun guardar(local: EstadoLocal) {
        // A failed save is ignored; the in-memory state is still updated by the caller.
        runCatching { almacen.guardar(CLAVE_ESTADO, local.aJson()) }
    }

    /** Reevalúa el acceso con el estado local actual. */
    fun actualizarAcceso(): EstadoUi {
        // Before cargarLocal has finished, the current state is returned unchanged.
        if (!_estado.value.listo) return _estado.value
        // Locks the same monitor as the @Synchronized aplicar, so a timer re-evaluation and a
        // server result cannot interleave their read-modify-write of _estado.
        return synchronized(this) {
            _estado.value = recalcular(_estado.value, _estado.value.local)
            _estado.value
        }
    }

    fun usarModoDemo() {
        alcance.launch {
            val actual = actualizarAcceso()
            // Does nothing unless the fresh evaluation allows a demo to start.
            if (!actual.puedeIniciarDemo) return@launch
            runCatching { demostracion.iniciar() }
                .onSuccess { actualizarAcceso() }
                .onFailure {
                    _estado.value = _estado.value.copy(
                        ultimoError = "No se pudo iniciar la demostración. Probá nuevamente.",
                    )
                }
        }
    }

    // ---- Verificación ---------------------------------------------------------

    /** Activación o pedido manual: ignora el intervalo. */
    fun solicitarActivacion() {
        // forzarAlta sends register even when the device is already registered.
        alcance.launch { sincronizar(forzar = true, forzarAlta = true) }
    }

    fun verificarAhora() {
        alcance.launch {
            actualizarAcceso()
            sincronizar(forzar = true)
        }
    }

    /** Al volver al frente, consulta solo si corresponde. */
    fun alVolverAlFrente() {
        alcance.launch {
            actualizarAcceso()
            sincronizar(forzar = false)
        }
    }

    private suspend fun sincronizar(forzar: Boolean, forzarAlta: Boolean = false) {
        // Non-forced calls stop here until horasEntreConsultas has passed since the last attempt.
        if (!forzar && !correspondeConsultar()) return
        // A sync already in progress makes this call return instead of waiting, so overlapping
        // triggers from the network callback and the heartbeat are dropped.
        if (candado.isLocked) return
        candado.withLock {
            // Sin identidad disponible no se puede firmar la consulta.
            if (!identidad.disponible) {
                runCatching { identidad.preparar() }
            }
            if (!identidad.disponible) {
                _estado.value = _estado.value.copy(
                    listo = true,
                    sincronizando = false,
                    ultimoError = "No se pudo preparar la identidad del dispositivo. " +
                        identidad.ultimoError,
                )
                // listo is set here too, so the UI leaves its loading state even without an
                // identity.
                return
            }
            if (!hayRed()) {
                _estado.value = _estado.value.copy(
                    sincronizando = false,
                    ultimoError = "Sin conexión a internet.",
                )
                return
            }
            _estado.value = _estado.value.copy(sincronizando = true, ultimoError = "")
            // Recorded before the request, so failed attempts also count toward the interval.
            ultimoIntentoMs = System.currentTimeMillis()

            val sinRegistro = _estado.value.local.estado == EstadoLicencia.SIN_REGISTRAR
            // A register request is sent when one is forced or the local state is SIN_REGISTRAR;
            // otherwise a check is sent.
            val altaInicial = forzarAlta || sinRegistro
            var respuesta = pedir(if (altaInicial) "register" else "check")

            // Ajuste automático del desfase de reloj informado por el servidor.
            (respuesta as? Respuesta.ErrorApi)?.let { e ->
                if (e.codigo == "RELOJ_DESFASADO" && e.servidorEpoch > 0) {
                    // The offset is stored and the same request is retried once with a corrected
                    // timestamp; a second clock error is not retried.
                    desfaseSegundos = e.servidorEpoch - System.currentTimeMillis() / 1000
                    runCatching { almacen.guardar(CLAVE_DESFASE, desfaseSegundos.toString()) }
                    respuesta = pedir(if (altaInicial) "register" else "check")
                }
            }
            // Checked after any clock retry, so the response applied is the last one received.
            if ((respuesta as? Respuesta.ErrorApi)?.codigo == "DISPOSITIVO_DESCONOCIDO") {
                // Si el servidor no reconoce el dispositivo, se vuelve a registrar.
                respuesta = pedir("register")
            }

            // Acknowledgements are sent after every sync that gets this far, whatever the outcome
            // of the sync.
            aplicar(respuesta)
            // Procesa cualquier acuse pendiente mientras hay red.
            reintentarAcuses()
        }
    }

    private fun correspondeConsultar(): Boolean {
        // The interval is clamped to 1 to 168 hours: 6 hours gives 21,600,000 ms.
        val horas = _estado.value.local.horasEntreConsultas.coerceIn(1, 168)
        return System.currentTimeMillis() - ultimoIntentoMs >= horas * 3_600_000L
    }

    private suspend fun pedir(accion: String): Respuesta {
        // Each call makes a fresh nonce, so the clock retry in sincronizar signs a new nonce as
        // well.
        val nonce = nuevoNonce()
        val timestamp = System.currentTimeMillis() / 1000 + desfaseSegundos
        // Signs action|deviceId|installationId|nonce|timestamp in that order; if the signature
        // cannot be made, no network call happens.
        val firma = identidad.firmar(
            listOf(accion, identidad.deviceId, identidad.installationId, nonce, timestamp.toString())
                .joinToString("|"),
        ) ?: return Respuesta.SinRespuesta("No se pudo firmar la solicitud.")

        val parametros = mutableMapOf<String, Any>(
            "accion" to accion,
            "device_id" to identidad.deviceId,
            "installation_id" to identidad.installationId,
            "nonce" to nonce,
            "timestamp" to timestamp,
            "signature" to firma,
            "app_version" to versionNombre,
            "app_version_code" to versionCodigo,
            "android_version" to (Build.VERSION.RELEASE ?: ""),
        )
        // Only registration sends the public key, its origin and the device details.
        if (accion == "register") {
            parametros["public_key"] = identidad.clavePublicaB64
            parametros["key_origin"] = identidad.origen.valor
            parametros["android_id"] = identidad.androidId
            // Uses the manufacturer, or the brand when the manufacturer is blank.
            parametros["brand"] = (Build.MANUFACTURER ?: "").ifBlank {
                Build.BRAND ?: ""
            }
            parametros["model"] = Build.MODEL ?: ""
        }
        return cliente.enviar(parametros)
    }

    @Synchronized
    private fun aplicar(resultado: Respuesta) {
        // Both failure cases keep the stored snapshot and set only the error text, but they still
        // pass through recalcular so access is re-evaluated at the current time.
        when (resultado) {
            is Respuesta.SinRespuesta -> {
                val estado = _estado.value
                _estado.value = recalcular(
                    estado.copy(sincronizando = false, ultimoError = resultado.detalle),
                    estado.local,
                )
            }
            is Respuesta.ErrorApi -> {
                // Conserva el estado local guardado.
                val estado = _estado.value
                _estado.value = recalcular(
                    estado.copy(sincronizando = false, ultimoError = textoDeError(resultado)),
                    estado.local,
                )
            }
            is Respuesta.Exito -> aplicarExito(resultado.json)
        }
    }

    private fun aplicarExito(json: JSONObject) {
        // When a fingerprint is configured, a response that fails the check is treated as a
        // failure and nothing is saved.
        if (huellaExigida.isNotBlank() && !ClienteSoporte.firmaValida(json, huellaExigida)) {
            val estado = _estado.value
            _estado.value = recalcular(
                estado.copy(
                    sincronizando = false,
                    ultimoError = "La respuesta no pudo verificarse como del Centro de Soporte.",
                ),
                estado.local,
            )
            return
        }
        val estado = EstadoLicencia.desdeApi(json.optString("status"))
        val ahora = System.currentTimeMillis()
        // Entries of the messages array that are not objects are skipped.
        val avisos = buildList {
            json.optJSONArray("messages")?.let { arr ->
                for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { add(AvisoRemoto.desdeJson(it)) }
            }
        }

        val actual = _estado.value.local
        // Missing fields default to 15 offline days and 6 hours between checks; relojMaximoMs is
        // reset to the current time, even if that is lower than the stored value.
        val local = actual.copy(
            deviceId = identidad.deviceId,
            estado = estado,
            licenciaId = json.optString("license_id"),
            codigoInstalacion = json.optString("install_code").ifBlank { identidad.codigoInstalacion },
            mensaje = json.optString("message"),
            cliente = json.optString("cliente"),
            maxDiasOffline = json.optInt("max_offline_days", 15),
            horasEntreConsultas = json.optInt("check_interval_hours", 6).coerceIn(1, 168),
            ultimaValidacionMs = ahora,
            relojMaximoMs = ahora,
            versionMinima = json.optString("minimum_version"),
            versionUltima = json.optString("latest_version"),
            urlDescarga = json.optString("download_url"),
            huellaServidor = json.optString("server_key_fingerprint"),
        )
        // Saved before the new state is published.
        guardar(local)
        // Merges existing and new notices and keeps the first entry for each id, so notices
        // already shown take precedence; all notices are cleared unless the status is ACTIVO.
        val todos = (_estado.value.avisos + avisos).distinctBy { it.id }
        _estado.value = recalcular(
            _estado.value.copy(
                sincronizando = false,
                huboRespuesta = true,
                ultimoError = "",
                avisos = if (estado == EstadoLicencia.ACTIVO) todos else emptyList(),
            ),
            local,
        )
    }

    /**
     * Maps known error codes to user text; NONCE_REPETIDO gives an empty string, so no error is
     * shown for it.
     */
    private fun textoDeError(e: Respuesta.ErrorApi): String = when (e.codigo) {
        "FIRMA_INVALIDA" -> "El Centro de Soporte no reconoció a este dispositivo."
        "RELOJ_DESFASADO" -> "La fecha y hora del teléfono no son correctas."
        "DEMASIADAS_ALTAS" -> "Demasiadas solicitudes desde esta conexión. Probá más tarde."
        "NONCE_REPETIDO" -> ""
        else -> e.mensaje.ifBlank { "No se pudo verificar la licencia." }
    }

    // ---- Avisos ---------------------------------------------------------------

    fun marcarAvisoLeido(id: Long) {
        val actual = _estado.value
        // The notice leaves the list at once, before any acknowledgement reaches the server.
        val limpios = actual.avisos.filterNot { it.id == id }
        _estado.value = actual.copy(avisos = limpios)

        // Acuse: se guarda como pendiente y se intenta enviar.
        val local = _estado.value.local
        // distinct keeps repeated marks from queueing the same id twice.
        val actualizado = local.copy(acusesPendientes = (local.acusesPendientes + id).distinct())
        _estado.value = _estado.value.copy(local = actualizado)
        guardar(local.copy(acusesPendientes = actualizado.acusesPendientes))
        alcance.launch { reintentarAcuses() }
    }

    private suspend fun reintentarAcuses() {
        val pendientes = _estado.value.local.acusesPendientes
        // Does nothing when there are no pending ids, no identity or no network.
        if (pendientes.isEmpty() || !identidad.disponible || !hayRed()) return
        val enviados = mutableListOf<Long>()
        for (id in pendientes) {
            val nonce = nuevoNonce()
            val timestamp = System.currentTimeMillis() / 1000 + desfaseSegundos
            // The acknowledgement signs the usual five fields plus the notice id and the event. If
            // signing fails, that id is skipped and stays pending.
            val firma = identidad.firmar(
                (listOf("ack", identidad.deviceId, identidad.installationId, nonce, timestamp.toString())
                    .joinToString("|")) + "|$id|leido",
            ) ?: continue
            val r = cliente.enviar(
                mapOf(
                    "accion" to "ack",
                    "device_id" to identidad.deviceId,
                    "installation_id" to identidad.installationId,
                    "nonce" to nonce,
                    "timestamp" to timestamp,
                    "signature" to firma,
                    "aviso_id" to id,
                    "evento" to "leido",
                ),
            )
            // An id leaves the queue on success or when the server answers AVISO_INVALIDO; any
            // other error keeps it for a later attempt.
            if (r is Respuesta.Exito || (r as? Respuesta.ErrorApi)?.codigo == "AVISO_INVALIDO") {
                enviados.add(id)
            }
        }
        if (enviados.isNotEmpty()) {
            // Re-reads the current snapshot so that ids added while sending are not lost.
            val local = _estado.value.local
            val restantes = local.acusesPendientes.filterNot { it in enviados }
            val nuevo = local.copy(acusesPendientes = restantes)
            _estado.value = _estado.value.copy(local = nuevo)
            guardar(nuevo)
        }
    }

    // ---- Red, latido y utilidades ---------------------------------------------

    private fun hayRed(): Boolean = runCatching {
        // Any exception counts as having no network.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val red = cm.activeNetwork ?: return@runCatching false
        // Requires only the INTERNET capability on the active network.
        cm.getNetworkCapabilities(red)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }.getOrDefault(false)

    private fun vigilarRed() {
        runCatching {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val callback = object : ConnectivityManager.NetworkCallback() {
                // Each time a default network becomes available, a forced sync is started; if one
                // is already running, the mutex check drops it.
                override fun onAvailable(network: Network) {
                    alcance.launch { sincronizar(forzar = true) }
                }
            }
            // If registration fails, the error is swallowed and observadorRed stays null, so
            // cerrar has nothing to unregister.
            cm.registerDefaultNetworkCallback(callback)
            observadorRed = callback
        }
    }

    /**
     * Every 15 minutes, access is re-evaluated and a non-forced sync is attempted; the interval
     * check means a request goes out only after horasEntreConsultas has passed.
     */
    private fun latido() {
        alcance.launch {
            while (isActive) {
                delay(PASO_LATIDO_MS)
                actualizarAcceso()
                sincronizar(forzar = false)
            }
        }
    }

    private fun nuevoNonce(): String {
        // Sixteen bytes from SecureRandom, encoded by Identidad.hex.
        val bytes = ByteArray(16)
        azar.nextBytes(bytes)
        return Identidad.hex(bytes)
    }

    internal fun cerrar() {
        // Cancelling the scope stops the heartbeat, the demo timer and any sync in progress.
        alcance.cancel()
        observadorRed?.let { cb ->
            runCatching {
                val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                cm.unregisterNetworkCallback(cb)
            }
        }
        observadorRed = null
    }

    companion object {
        // Intervalo entre verificaciones periódicas.
        private const val PASO_LATIDO_MS = 15 * 60 * 1000L
        /**
         * Keys under which the snapshot and the clock offset are kept in the secure store.
         */
        private const val CLAVE_ESTADO = "estado"
        private const val CLAVE_DESFASE = "desfase"
    }
}
