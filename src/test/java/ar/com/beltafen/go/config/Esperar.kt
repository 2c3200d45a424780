package ar.com.beltafen.go.config

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Deja correr el hilo principal (donde trabajan los ViewModel) hasta que se cumpla [condicion].
 */
internal fun esperar(condicion: () -> Boolean) {
    val limite = System.currentTimeMillis() + 15_000
    while (!condicion()) {
        check(System.currentTimeMillis() < limite) { "No se cumplió a tiempo." }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
