/*
 * Runs a 10 % price increase, rounded to multiples of $10, over all articles. It is first
 * previewed, which writes nothing, and then applied. Applying keeps the costs and recomputes each
 * margin from the new price.
 */
package ar.com.beltafen.go.domain

import ar.com.beltafen.go.core.RedondeoPrecio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MasivaServiceTest {
    private val c = contenedor()

    @After
    fun cerrar() = BeltafenDatabase.cerrar()

    @Test
    fun previsualizaYAplicaUnAumentoConRedondeo() = runBlocking {
        val dao = c.db.articuloDao()
        val a = dao.insertar(Articulo(codigo = "1", descripcion = "Arroz", costoCent = 10_000, margen = 30.0, precioCent = 13_000))
        val b = dao.insertar(Articulo(codigo = "2", descripcion = "Fideos", costoCent = 2_000, margen = 28.75, precioCent = 2_575))
        // 10 % más, a múltiplo de $10: 14.300 → 14.000 y 2.833 → 3.000.
        val op = OperacionMasiva(CampoMasivo.PRECIO, ModoMasivo.AUMENTAR, 10.0, RedondeoPrecio.DECENA)

        // FiltroMasivo() with no arguments selects both articles. The examples are sorted by
        // description, so Arroz comes first.
        val vista = (c.masiva.previsualizar(FiltroMasivo(), op) as Resultado.Ok).valor
        assertEquals(2, vista.afectados)
        assertEquals(listOf(13_000L to 14_000L, 2_575L to 3_000L),
            vista.ejemplos.sortedBy { it.descripcion }.map { it.precioAnteriorCent to it.precioNuevoCent })
        // La vista previa no escribe nada.
        assertEquals(13_000L, dao.porId(a)!!.precioCent)

        // aplicar returns the number of updated articles. The margins follow from cost: 14_000 /
        // 10_000 gives 40 % and 3_000 / 2_000 gives 50 %.
        assertEquals(2, (c.masiva.aplicar(FiltroMasivo(), op) as Resultado.Ok).valor)
        assertEquals(14_000L, dao.porId(a)!!.precioCent)
        assertEquals(40.0, dao.porId(a)!!.margen, 0.0)
        assertEquals(3_000L, dao.porId(b)!!.precioCent)
        assertEquals(50.0, dao.porId(b)!!.margen, 0.0)

        // Descontar el 100 % no se permite.
        assertTrue(c.masiva.aplicar(FiltroMasivo(), op.copy(modo = ModoMasivo.DISMINUIR, valor = 100.0)) is Resultado.Error)
    }
}
