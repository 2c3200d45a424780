/*
 * Drives the electronic invoicing settings screen from a single EstadoFacturacion held in a
 * StateFlow: it loads the fiscal configuration with the certificate for its environment, saves
 * edits, and runs a connection test whose summary lands in resultadoPrueba. Loading a certificate
 * is a small state machine. elegirCertificado reads the chosen file and either applies it at once
 * or parks a PasoCertificado in the state, elegirClave and completarConContrasena act only while
 * their matching step is pending, and aplicar or terminar clear it. The certificate and test
 * actions raise trabajando and lower it when done, while mensaje and resultadoPrueba stay until
 * the screen calls mensajeVisto or pruebaVista.
 */
package ar.com.beltafen.go.ui.fiscal

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.fiscal.AmbienteArca
import ar.com.beltafen.go.domain.fiscal.ConfiguracionFiscal
import ar.com.beltafen.go.domain.fiscal.Cuit
import ar.com.beltafen.go.domain.fiscal.DatosCertificado
import ar.com.beltafen.go.domain.fiscal.TipoArchivoCertificado

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Facturación electrónica: la configuración, el certificado y la prueba de conexión con ARCA.
 */
class FacturacionViewModel(
    private val contenedor: AppContainer,
) : ViewModel() {

    /**
     * The only writable copy of the screen state; every change goes through update, so each step
     * copies the latest value instead of overwriting concurrent changes.
     */
    private val _estado = MutableStateFlow(EstadoFacturacion())
    val estado: StateFlow<EstadoFacturacion> = _estado.asStateFlow()

    /**
     * Loading starts as soon as the view model is created and runs in its scope.
     */
    init { cargar() }

    private fun cargar() {
        viewModelScope.launch {
            // The configuration is read first because its ambiente decides which stored
            // certificate is shown; the store's CUIT is kept as digits only.
            val config = contenedor.facturacion.configuracion()
            _estado.update {
                it.copy(
                    cargando = false,
                    config = config,
                    cuitComercio = Cuit.soloDigitos(contenedor.config.comercio().cuit),
                    certificado = contenedor.facturacion.certificados.datos(config.ambiente),
                    certificadoProtegido = contenedor.facturacion.certificados.cifrado,
                )
            }
        }
    }

    /**
     * Changes only the in-memory config; nothing is stored until guardar, probar or
     * cambiarAmbiente calls guardarSilencioso.
     */
    fun editar(cambio: (ConfiguracionFiscal) -> ConfiguracionFiscal) =
        _estado.update { it.copy(config = cambio(it.config)) }

    /**
     * Cambiar de ambiente carga el certificado que corresponde: cada ambiente guarda el suyo.
     */
    fun cambiarAmbiente(ambiente: AmbienteArca) {
        // Switching drops the last test result and any pending step, because a half-loaded
        // certificate or a test belongs to the previous ambiente.
        viewModelScope.launch {
            _estado.update {
                it.copy(
                    config = it.config.copy(ambiente = ambiente),
                    certificado = contenedor.facturacion.certificados.datos(ambiente),
                    resultadoPrueba = null,
                    paso = null,
                )
            }
            // Saved right away so the stored ambiente matches the certificate now shown.
            guardarSilencioso()
        }
    }

    fun guardar() {
        viewModelScope.launch {
            guardarSilencioso()
            _estado.update { it.copy(mensaje = "Facturación guardada.") }
        }
    }

    /**
     * Stores whatever config the state holds at call time, including unsaved edits made through
     * editar.
     */
    private suspend fun guardarSilencioso() {
        contenedor.facturacion.guardarConfiguracion(_estado.value.config)
    }

    // --- El certificado ---

    // El tipo de archivo se reconoce por su contenido.

    fun elegirCertificado(contexto: Context, origen: Uri) {
        viewModelScope.launch {
            // Clearing paso here means picking a new file always restarts the certificate flow
            // from scratch.
            _estado.update { it.copy(trabajando = true, paso = null, resultadoPrueba = null) }
            val bytes = leerBytes(contexto, origen)
            // leerBytes returns null when the file cannot be opened or read; an empty file is
            // rejected the same way.
            if (bytes == null || bytes.isEmpty()) {
                terminar("No se pudo leer el archivo.")
                return@launch
            }
            when (contenedor.facturacion.reconocerArchivo(bytes)) {
                TipoArchivoCertificado.CERTIFICADO ->
                    // Caso 1. Falta la clave.
                    esperar(PasoCertificado.FaltaLaClave(bytes))

                // One file holds both parts, so the same bytes are passed as certificate and as
                // key.
                TipoArchivoCertificado.CERTIFICADO_CON_CLAVE -> {
                    // Caso 2. Las dos partes. Puede que la clave venga con contraseña.
                    if (contenedor.facturacion.claveProtegida(bytes)) {
                        esperar(PasoCertificado.FaltaContrasenaDeLaClave(bytes, bytes))
                    } else {
                        aplicar(
                            contenedor.facturacion.cargarCertificado(
                                ambiente = _estado.value.config.ambiente,
                                certificado = bytes,
                                clave = bytes,
                            ),
                        )
                    }
                }

                // Nothing is loaded yet; the bytes wait in the step until completarConContrasena
                // supplies the password.
                TipoArchivoCertificado.PKCS12 ->
                    // Caso 3. El .p12 pide su contraseña.
                    esperar(PasoCertificado.FaltaContrasenaDelP12(bytes))

                TipoArchivoCertificado.DESCONOCIDO ->
                    terminar(
                        "Ese archivo no es un certificado. Tiene que ser el .crt que " +
                            "bajaste de ARCA, o un .p12.",
                    )
            }
        }
    }

    /** La segunda mitad de un par certificado + clave. */
    fun elegirClave(contexto: Context, origen: Uri) {
        // Acts only while a FaltaLaClave step is pending, otherwise returns without touching the
        // state; the certificate bytes come from that step.
        val paso = _estado.value.paso as? PasoCertificado.FaltaLaClave ?: return
        viewModelScope.launch {
            _estado.update { it.copy(trabajando = true) }
            val clave = leerBytes(contexto, origen)
            if (clave == null || clave.isEmpty()) {
                terminar("No se pudo leer la clave.")
                return@launch
            }
            // A protected key cannot be loaded yet, so both parts move into the password step.
            if (contenedor.facturacion.claveProtegida(clave)) {
                // Ya están las dos piezas; falta la contraseña de la clave.
                esperar(
                    PasoCertificado.FaltaContrasenaDeLaClave(
                        certificado = paso.certificado,
                        clave = clave,
                    ),
                )
                return@launch
            }
            aplicar(
                contenedor.facturacion.cargarCertificado(
                    ambiente = _estado.value.config.ambiente,
                    certificado = paso.certificado,
                    clave = clave,
                ),
            )
        }
    }

    fun completarConContrasena(contrasena: String) {
        val paso = _estado.value.paso
        // Only the two password steps accept a password; any other state ignores the call.
        if (paso !is PasoCertificado.FaltaContrasenaDelP12 && paso !is PasoCertificado.FaltaContrasenaDeLaClave) return
        viewModelScope.launch {
            _estado.update { it.copy(trabajando = true) }
            // The pending step chooses the loader, and the ambiente is read at this moment, not
            // when the file was picked.
            val resultado = when (paso) {
                is PasoCertificado.FaltaContrasenaDelP12 ->
                    contenedor.facturacion.cargarCertificadoP12(
                        ambiente = _estado.value.config.ambiente,
                        contenido = paso.contenido,
                        contrasena = contrasena,
                    )

                is PasoCertificado.FaltaContrasenaDeLaClave ->
                    contenedor.facturacion.cargarCertificado(
                        ambiente = _estado.value.config.ambiente,
                        certificado = paso.certificado,
                        clave = paso.clave,
                        contrasena = contrasena,
                    )

                else -> return@launch
            }
            // The else branch above only makes the when expression complete; the guard already
            // limits paso to the two password steps.
            aplicar(resultado)
        }
    }

    /** Deja la carga sin completar: no cargamos nada. */
    fun cancelarCarga() = _estado.update { it.copy(trabajando = false, paso = null) }

    /**
     * Parks the step and releases trabajando so the screen can ask for the next input.
     */
    private fun esperar(paso: PasoCertificado) =
        _estado.update { it.copy(trabajando = false, paso = paso) }

    /**
     * On success the certificate data replaces the shown one and the message shows its expiry from
     * hastaMillis; an error goes through terminar, which also drops the pending step, so a wrong
     * password means choosing the file again.
     */
    private fun aplicar(resultado: Resultado<DatosCertificado>) {
        when (resultado) {
            is Resultado.Ok -> _estado.update {
                it.copy(
                    trabajando = false,
                    paso = null,
                    certificado = resultado.valor,
                    mensaje = "Certificado cargado. Vence el ${Fechas.visible(resultado.valor.hastaMillis)}.",
                )
            }
            is Resultado.Error -> terminar(resultado.mensaje)
        }
    }

    /**
     * Deletes only the certificate of the current ambiente; a test result no longer applies, so it
     * is cleared too.
     */
    fun quitarCertificado() {
        viewModelScope.launch {
            contenedor.facturacion.borrarCertificado(_estado.value.config.ambiente)
            _estado.update { it.copy(certificado = null, resultadoPrueba = null, mensaje = "Certificado quitado.") }
        }
    }

    // --- La prueba ---

    /**
     * Guarda la configuración y prueba la conexión: servidores, certificado y último
     * comprobante autorizado en el punto de venta.
     */
    fun probar() {
        viewModelScope.launch {
            _estado.update { it.copy(trabajando = true, resultadoPrueba = null) }
            // Saving first makes the test use the configuration on screen, including unsaved
            // edits.
            guardarSilencioso()
            val resultado = when (val r = contenedor.facturacion.probarConexion()) {
                is Resultado.Ok -> {
                    val p = r.valor
                    buildString {
                        appendLine("Conexión correcta.")
                        appendLine(
                            "Servidores: aplicación ${p.servicio.aplicacion}, " +
                                "base ${p.servicio.base}, autenticación ${p.servicio.autenticacion}.",
                        )
                        appendLine("Certificado: ${p.certificado.sujeto}.")
                        // Example: with ultimoNumero 41 the text reads N° 41 and says the next one
                        // goes out with 42.
                        append(
                            "Último ${p.tipo.etiqueta} autorizada en el punto de venta " +
                                "${_estado.value.config.puntoVentaVisible}: " +
                                "N° ${p.ultimoNumero}. La próxima sale con el " +
                                "${p.ultimoNumero + 1L}.",
                        )
                    }
                }
                is Resultado.Error -> r.mensaje
            }
            // Success and failure both end here, so the screen shows either the summary or the
            // error text in the same place.
            _estado.update { it.copy(trabajando = false, resultadoPrueba = resultado) }
        }
    }

    /**
     * Clearing the message once shown keeps it from appearing again on the next state emission.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }

    fun pruebaVista() = _estado.update { it.copy(resultadoPrueba = null) }

    /**
     * Ends any work in progress, drops the pending step and shows the reason.
     */
    private fun terminar(mensaje: String) =
        _estado.update { it.copy(trabajando = false, paso = null, mensaje = mensaje) }

    /**
     * Reads on the IO dispatcher. Any exception while opening or reading, or a null stream from
     * openInputStream, becomes null, and use closes the stream.
     */
    private suspend fun leerBytes(contexto: Context, origen: Uri): ByteArray? = withContext(Dispatchers.IO) {
        runCatching { contexto.contentResolver.openInputStream(origen)?.use { it.readBytes() } }.getOrNull()
    }
}
