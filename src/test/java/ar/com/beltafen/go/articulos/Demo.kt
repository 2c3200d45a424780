package ar.com.beltafen.go.articulos

import androidx.test.core.app.ApplicationProvider
import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.BeltafenGoApp
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.DatosArticulo
import kotlinx.coroutines.runBlocking

/**
 * El contenedor de la app después de entrar al modo demo como lo haría un usuario nuevo. Las pruebas
 * con pantalla lo llaman antes de lanzar la actividad: el acceso cambia en un hilo de fondo, y el
 * dispatcher de composición de las pruebas recompondría en ese hilo (el diálogo de la guía necesita un Looper).
 */
fun contenedorEnDemo(): AppContainer {
    val c = ApplicationProvider.getApplicationContext<BeltafenGoApp>().container
    esperar { c.licencia.estado.value.listo }
    c.licencia.usarModoDemo()
    esperar { c.licencia.estado.value.puedeUsar && runBlocking { c.db.depositoDao().activos().isNotEmpty() } }
    return c
}

/** Espera hasta 20 s a que [condicion] se cumpla. */
fun esperar(condicion: () -> Boolean) {
    val hasta = System.currentTimeMillis() + 20_000
    while (!condicion()) {
        check(System.currentTimeMillis() < hasta) { "No se cumplió a tiempo" }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Da de alta un artículo con el servicio y devuelve su id. */
fun AppContainer.alta(
    codigo: String,
    descripcion: String = "Art $codigo",
    costoCent: Long = 100_000,
    margen: Double = 30.0,
    precioCent: Long = 130_000,
    stock: Double = 0.0,
    rubroId: Long? = null,
    marcaId: Long? = null,
): Long = runBlocking {
    val r = articulos.guardar(
        DatosArticulo(
            codigo = codigo, codigoBarras = null, descripcion = descripcion, rubroId = rubroId,
            marcaId = marcaId, costoCent = costoCent, margen = margen, precioCent = precioCent,
            stock = stock, stockMinimo = 0.0,
        ),
    )
    (r as? Resultado.Ok)?.valor ?: error("Alta rechazada: $r")
}
