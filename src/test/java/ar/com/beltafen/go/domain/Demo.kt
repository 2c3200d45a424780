package ar.com.beltafen.go.domain

import androidx.test.core.app.ApplicationProvider
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.BeltafenGoApp
import ar.com.beltafen.go.data.db.entity.MedioPago
import kotlinx.coroutines.runBlocking

/** El contenedor de la app recién instalada. */
fun contenedor(): AppContainer = ApplicationProvider.getApplicationContext<BeltafenGoApp>().container

/**
 * Entra en la demostración como lo hace el usuario: con [ar.com.beltafen.go.licencia.LicenciaService.usarModoDemo],
 * y espera a que el acceso quede en modo demo.
 */
fun entrarEnDemo(c: AppContainer) {
    val limite = System.currentTimeMillis() + 20_000
    while (!c.licencia.estado.value.listo) {
        check(System.currentTimeMillis() < limite) { "La licencia no terminó de cargar." }
        Thread.sleep(20)
    }
    c.licencia.usarModoDemo()
    while (!c.licencia.actualizarAcceso().enDemo) {
        check(System.currentTimeMillis() < limite) { "No se pudo entrar en la demostración." }
        Thread.sleep(20)
    }
}

/** Un medio de pago sembrado, por nombre. */
fun medio(c: AppContainer, nombre: String): MedioPago =
    runBlocking { c.db.medioPagoDao().activos().first { it.nombre == nombre } }
