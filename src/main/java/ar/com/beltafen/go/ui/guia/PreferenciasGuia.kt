/*
 * Saves the guide's show-at-start flag and its last and next topic ids in private shared
 * preferences, and mirrors them in a read-only state flow. Each method saves first, then replaces
 * the flow value with a copy, while holding the instance lock, so concurrent calls don't lose each
 * other's fields.
 */
package ar.com.beltafen.go.ui.guia

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PreferenciasGuia(
    contexto: Context,
    archivo: String = "beltafen_go_guia"
) {
    private val preferencias = contexto.applicationContext.getSharedPreferences(archivo, Context.MODE_PRIVATE)
    /**
     * Read once at construction; missing keys default to true and the inicio topic.
     */
    private val _estado = MutableStateFlow(
        EstadoGuia(
            mostrarAlInicio = preferencias.getBoolean("mostrar_inicio", true),
            ultimoTema = preferencias.getString("ultimo_tema", "inicio") ?: "inicio",
            proximoTema = preferencias.getString("proximo_tema", "inicio") ?: "inicio"
        )
    )
    val estado: StateFlow<EstadoGuia> = _estado.asStateFlow()

    @Synchronized
    fun mostrarAlInicio(mostrar: Boolean) {
        preferencias.edit { putBoolean("mostrar_inicio", mostrar) }
        _estado.value = _estado.value.copy(mostrarAlInicio = mostrar)
    }

    @Synchronized
    fun visitar(id: String) {
        // Stores the id of the topic that ManualContenido.indice selects, not the raw argument.
        val visitado = ManualContenido.temas[ManualContenido.indice(id)].id
        val siguiente = ManualContenido.siguiente(visitado)
        preferencias.edit {
            putString("ultimo_tema", visitado)
            putString("proximo_tema", siguiente)
        }
        _estado.value = _estado.value.copy(ultimoTema = visitado, proximoTema = siguiente)
    }

    @Synchronized
    fun reiniciarRecorrido() {
        preferencias.edit {
            putString("ultimo_tema", "inicio")
            putString("proximo_tema", "inicio")
        }
        _estado.value = _estado.value.copy(ultimoTema = "inicio", proximoTema = "inicio")
    }
}
