/*
 * Builds the AppContainer at process start, before contenedor is read, then runs Sembrado.preparar
 * on an IO coroutine.
 */
package ar.com.beltafen.go

import android.app.Application

import ar.com.beltafen.go.data.db.Sembrado

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BeltafenGoApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // runCatching discards failures here and for licencia.iniciar, so neither crashes
            // onCreate.
            runCatching { Sembrado.preparar(container.db) }
        }
        runCatching { container.licencia.iniciar() }
    }
}
