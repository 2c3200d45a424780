/*
 * Holds the settings screen state in a single StateFlow, filled once at construction from the shop
 * configuration and the list of active depots. Field edits change only the in-memory copy until
 * guardar writes the whole ComercioConfig. Theme, palette and home design are instead saved right
 * away under their own keys. The logo is copied into app-private storage on the IO dispatcher
 * before its path is saved. Each outcome is reported through mensaje, which the UI clears with
 * mensajeVisto.
 */
package ar.com.beltafen.go.ui.config

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.data.db.entity.Deposito
import ar.com.beltafen.go.data.repo.ComercioConfig
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ConfigViewModel(private val contenedor: AppContainer) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoConfig())
    val estado: StateFlow<EstadoConfig> = _estado.asStateFlow()

    init {
        // Configuration and depots are set in the same update that clears cargando, so observers
        // never see one without the other.
        viewModelScope.launch {
            _estado.update {
                it.copy(
                    comercio = contenedor.config.comercio(),
                    depositos = contenedor.db.depositoDao().activos(),
                    cargando = false
                )
            }
        }
    }

    /**
     * The transformer gets the current comercio inside update, so successive edits build on each
     * other.
     */
    fun editar(cambio: (ComercioConfig) -> ComercioConfig) {
        _estado.update { it.copy(comercio = cambio(it.comercio)) }
    }

    fun guardar() {
        viewModelScope.launch {
            // Reads the state when the coroutine runs, so every edit made before that moment is
            // included.
            contenedor.config.guardar(_estado.value.comercio)
            _estado.update { it.copy(mensaje = "Configuración guardada.") }
        }
    }

    /** Cambia el tema y lo persiste al instante. */
    fun cambiarTema(tema: String) {
        _estado.update { it.copy(comercio = it.comercio.copy(tema = tema)) }
        // Only this key is written; other unsaved edits in comercio stay unsaved until guardar.
        viewModelScope.launch { contenedor.config.guardarValor("tema", tema) }
    }

    /** Elige la paleta de color y la persiste al instante. */
    fun cambiarPaleta(paleta: String) {
        _estado.update { it.copy(comercio = it.comercio.copy(paleta = paleta)) }
        viewModelScope.launch { contenedor.config.guardarValor("paleta", paleta) }
    }

    /** Elige el estilo visual del menú principal y lo persiste al instante. */
    fun cambiarDisenoInicio(diseno: String) {
        _estado.update { it.copy(comercio = it.comercio.copy(disenoInicio = diseno)) }
        viewModelScope.launch { contenedor.config.guardarValor("diseno_inicio", diseno) }
    }

    /**
     * Copia la imagen elegida al almacenamiento privado de la app y guarda su ruta.
     */
    fun elegirLogo(contexto: Context, origen: Uri) {
        viewModelScope.launch {
            val ruta = withContext(Dispatchers.IO) {
                // Any exception while creating the folder, opening the Uri or copying becomes null
                // through getOrNull.
                runCatching {
                    val dir = File(contexto.filesDir, "logo").apply { mkdirs() }
                    // A fixed file name means each chosen logo overwrites the previous copy.
                    val destino = File(dir, "logo.png")
                    contexto.contentResolver.openInputStream(origen)?.use { entrada ->
                        FileOutputStream(destino).use { salida -> entrada.copyTo(salida) }
                    }
                    destino.absolutePath
                }.getOrNull()
            }
            if (ruta == null) {
                _estado.update { it.copy(mensaje = "No se pudo copiar la imagen.") }
                return@launch
            }
            _estado.update { it.copy(comercio = it.comercio.copy(logoRuta = ruta)) }
            // Saves the whole comercio, so pending unsaved edits are persisted together with the
            // new path.
            contenedor.config.guardar(_estado.value.comercio)
            _estado.update { it.copy(mensaje = "Logo actualizado.") }
        }
    }

    fun quitarLogo() {
        viewModelScope.launch {
            _estado.update { it.copy(comercio = it.comercio.copy(logoRuta = "")) }
            // Unlike elegirLogo, no mensaje is set here.
            contenedor.config.guardar(_estado.value.comercio)
        }
    }

    /**
     * Agrega un depósito y recarga la lista de depósitos activos.
     */
    fun agregarDeposito(nombre: String) {
        viewModelScope.launch {
            val nombreLimpio = nombre.trim()
            // Names that are empty or only whitespace are ignored without a message.
            if (nombreLimpio.isEmpty()) return@launch
            runCatching {
                contenedor.db.depositoDao().insertar(
                    Deposito(nombre = nombreLimpio, esPrincipal = false, creadoEn = Fechas.ahora())
                )
            }.onFailure {
                _estado.update { e -> e.copy(mensaje = "No se pudo agregar el depósito.") }
                // Leaves the coroutine, so the depot list is not reloaded after a failed insert.
                return@launch
            }
            // The list is read again from the DAO, so the new depot shows up among the active
            // ones.
            _estado.update {
                it.copy(
                    depositos = contenedor.db.depositoDao().activos(),
                    mensaje = "Depósito agregado. Ya podés transferir stock entre depósitos."
                )
            }
        }
    }

    /**
     * Setting mensaje to null marks the current message as handled.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
