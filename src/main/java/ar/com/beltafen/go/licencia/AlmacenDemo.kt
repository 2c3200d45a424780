/*
 * Keeps the demo period in an encrypted store with its own key alias and caches it in memory after
 * the first read. Each leer advances the period with the wall clock, the monotonic clock and the
 * boot count, and writes it back only after enough clock progress. iniciar and registrarActivacion
 * both go through leer first, so they act on the advanced period. All public methods are
 * synchronized because they share registro and ultimoGuardadoMs.
 */
package ar.com.beltafen.go.licencia

import android.content.Context
import android.os.SystemClock
import android.provider.Settings

/** Persistencia dedicada del periodo demo. */
class AlmacenDemo(
    contexto: Context,
    archivo: String = "beltafen_go_demo",
    private val ahora: () -> Long = { System.currentTimeMillis() },
    private val monotono: () -> Long = { SystemClock.elapsedRealtime() },
    private val arranque: () -> Int = {
        Settings.Global.getInt(contexto.contentResolver, Settings.Global.BOOT_COUNT, -1)
    },
) {
    private val seguro = AlmacenSeguro(contexto, archivo, "beltafen_go_demo_v1")
    private var registro: PeriodoDemo? = null
    private var ultimoGuardadoMs = 0L

    @Synchronized
    fun leer(): PeriodoDemo {
        var actual = registro
        // Storage is read only when nothing is cached; later calls advance the cached period.
        if (actual == null) {
            // Un valor presente pero ilegible marca el periodo como inválido.
            actual = seguro.leer("periodo")?.let(PeriodoDemo.Companion::desdeJson)
                ?: if (seguro.contiene("periodo")) {
                    PeriodoDemo(invalido = true)
                } else {
                    PeriodoDemo()
                }
            // Sets the write baseline to the loaded clock, so loading alone does not trigger a
            // write.
            ultimoGuardadoMs = actual.relojMaximoMs
        }
        val avanzado = actual.avanzar(ahora(), monotono(), arranque())
        // Writes are throttled by clock progress: with a last save at 1,000,000 ms, the next write
        // happens at 1,060,000 ms or later.
        if (avanzado.iniciado && avanzado.relojMaximoMs - ultimoGuardadoMs >= 60_000L) guardar(avanzado)
        registro = avanzado
        return avanzado
    }

    @Synchronized
    fun iniciar(): PeriodoDemo {
        val actual = leer()
        // A demo that is running, invalid, or was ever replaced by an activation cannot start
        // again, and the current period comes back unchanged.
        if (actual.iniciado || actual.activadaAlgunaVez || actual.invalido) return actual

        val momento = ahora()
        require(momento > 0L)
        val nuevo = actual.copy(
            inicioMs = momento,
            relojMaximoMs = momento,
            monotonoMs = monotono(),
            arranque = arranque(),
        )
        // The period is saved before it is cached, so a failed commit throws and leaves the
        // in-memory state as it was.
        guardar(nuevo)
        registro = nuevo
        return nuevo
    }

    @Synchronized
    fun registrarActivacion() {
        val actual = leer()
        if (actual.activadaAlgunaVez) return
        val nuevo = actual.copy(activadaAlgunaVez = true)
        guardar(nuevo)
        registro = nuevo
    }

    private fun guardar(periodo: PeriodoDemo) {
        seguro.guardarConfirmado("periodo", periodo.aJson())
        ultimoGuardadoMs = periodo.relojMaximoMs
    }
}
