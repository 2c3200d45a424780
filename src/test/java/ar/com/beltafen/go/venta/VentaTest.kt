/*
 * Drives sales through the real activity and its container in demo mode. It covers building the
 * cart by search and by reader, a split payment, the receipt and its PDF, voiding, rejection of an
 * empty cart and a short payment, and the sales history. The order-0 rule creates the demo
 * container before the activity starts and closes the database after it ends. @Before waits until
 * payment methods and the final consumer exist, then creates two articles. Screens are swapped
 * into the activity with setContent, some sales are confirmed directly through c.ventas, and
 * esperar pumps the main looper while background queries finish.
 */
package ar.com.beltafen.go.venta

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.articulos.contenedorEnDemo
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.stubs.ServidorLicencia
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.domain.DatosArticulo
import ar.com.beltafen.go.domain.LineaPago
import ar.com.beltafen.go.domain.LineaVenta
import ar.com.beltafen.go.domain.SolicitudVenta
import ar.com.beltafen.go.ui.venta.CodigoLeidoRef
import ar.com.beltafen.go.ui.venta.ComprobanteScreen
import ar.com.beltafen.go.ui.venta.VentaScreen
import ar.com.beltafen.go.ui.venta.VentaViewModel
import ar.com.beltafen.go.ui.venta.VentasHistorialScreen
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Venta, cobro, comprobante (PDF), anulación e historial, entrando por el modo demo. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w700dp-h1400dp")
class VentaTest {
    companion object {
        /**
         * Shared by all tests: started once before the class and closed once after it.
         */
        private lateinit var servidor: ServidorLicencia

        /** El Centro de Soporte es el stand-in de stubs/ en 127.0.0.1 (siempre rechaza). */
        @JvmStatic
        @BeforeClass
        fun arrancarServidor() {
            servidor = ServidorLicencia.iniciarParaLaApp()
        }

        @JvmStatic
        @AfterClass
        fun pararServidor() = servidor.close()
    }

    /** La base es un singleton: se cierra después de la actividad, y cada prueba arranca con una nueva. */
    @get:Rule(order = 0)
    val base = object : ExternalResource() {
        override fun before() { contenedorEnDemo() }
        override fun after() = BeltafenDatabase.cerrar()
    }

    /**
     * Order 1 places this rule inside the base rule, so the container exists before the activity
     * launches and the database is closed only after the activity has finished.
     */
    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the container of the current activity; a plain initializer would
     * run when the test is constructed, before any activity exists.
     */
    private val c get() = regla.activity.contenedor
    private lateinit var yerba: Articulo
    private lateinit var azucar: Articulo

    @Before
    fun dosArticulosConMediosYConsumidorFinal() {
        // Later helpers read the active payment methods and the final consumer with first and !!,
        // so both must exist before anything is created.
        esperar { runBlocking { c.db.medioPagoDao().activos().isNotEmpty() && c.clientes.consumidorFinal() != null } }
        runBlocking {
            // Yerba has no barcode and costs 150 000 cents; sugar has barcode 7790001000019 and
            // costs 90 000 cents.
            yerba = articulo("101", null, "Yerba mate suave 1kg", 150000)
            azucar = articulo("102", "7790001000019", "Azucar comun 1kg", 90000)
        }
    }


    @Test
    fun ventaPorTextoYLectorPagadaMitadEfectivoMitadTarjetaLlegaAlComprobante() {
        mostrarVentaYComprobante()
        // Sin cámara (Robolectric), el escáner pide el permiso en lugar del visor.
        regla.onNodeWithText("Para leer códigos hace falta el permiso de la cámara.").assertExists()

        regla.onNodeWithText("Buscar").performClick()
        regla.onNode(hasSetTextAction()).performTextInput("yerba")
        esperar { regla.onAllNodesWithText("Yerba mate suave 1kg").fetchSemanticsNodes().isNotEmpty() }
        regla.onNodeWithText("Yerba mate suave 1kg").performClick()
        regla.onNodeWithContentDescription("Volver a la cámara").performClick()

        regla.onNodeWithText("Lector físico").performClick()
        regla.onNode(hasSetTextAction()).performTextInput("7790001000019")
        regla.onNode(hasSetTextAction()).performImeAction()
        esperar { regla.onAllNodesWithText("Azucar comun 1kg").fetchSemanticsNodes().isNotEmpty() }

        // Search added the yerba (1 500) and the reader added the sugar by barcode (900), for a
        // total of 2 400, which the payment fields split as 1 200 + 1 200.
        regla.onNodeWithText("COBRAR").performClick()
        esperar { regla.onAllNodesWithText("Pago combinado").fetchSemanticsNodes().isNotEmpty() }
        regla.onNodeWithText("Pago combinado").performClick()
        regla.onNodeWithText("+ Tarjeta de débito").performScrollTo().performClick()
        // Each amount field is found by its text matching the payment method name, then its
        // content is replaced.
        regla.onNode(hasSetTextAction() and hasText("Efectivo")).performTextReplacement("1200")
        regla.onNode(hasSetTextAction() and hasText("Tarjeta de débito")).performTextReplacement("1200")
        regla.onNodeWithText("CONFIRMAR VENTA").performScrollTo().performClick()

        esperar { regla.onAllNodesWithText("Venta registrada").fetchSemanticsNodes().isNotEmpty() }
        esperar { regla.onAllNodesWithText("1 x Azucar comun 1kg").fetchSemanticsNodes().isNotEmpty() }
        regla.onNodeWithText("1 x Yerba mate suave 1kg").assertExists()
        regla.onNodeWithText("Efectivo").assertExists()
        regla.onNodeWithText("Tarjeta de débito").assertExists()
        // Each of the two payment lines shows $ 1.200,00, so exactly two nodes carry that text.
        assertEquals(2, regla.onAllNodesWithText("$ 1.200,00").fetchSemanticsNodes().size)
    }

    @Test
    fun unCodigoDeLaCamaraVaPorLaMismaColaQueElLectorYSuena() {
        val vm = VentaViewModel(c)
        // The barcode goes through CodigoLeidoRef into the view model, and the cart must end up
        // with a single line for the article with that barcode.
        CodigoLeidoRef(vm)("7790001000019")
        esperar { vm.estado.value.carrito.isNotEmpty() }
        assertEquals(azucar.id, vm.estado.value.carrito.single().articuloId)
        // Fails with a timeout unless the view model emits a camera sound within 5 seconds.
        runBlocking { withTimeout(5_000) { vm.sonidosCamara.first() } }
    }

    /** Con gráficos nativos, el Canvas del PDF (stubs/ShadowPdfDocument) dibuja de verdad. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun elPdfDelComprobanteSeAbrePorElFileProvider() {
        // The sale is confirmed directly through the service, then only the receipt screen is
        // shown for its id.
        val ventaId = vender(yerba)
        mostrar { ComprobanteScreen(ventaId, onCerrar = {}, onNuevaVenta = {}, onFacturar = {}, onVerFactura = {}) }
        esperar { regla.onAllNodesWithText("PDF").fetchSemanticsNodes().isNotEmpty() }
        regla.onNodeWithText("PDF").performClick()

        var intento: Intent? = null
        esperar {
            // Drains the activities the app tried to start and keeps the first VIEW intent;
            // nextStartedActivity returns null when none are left, which ends the sequence.
            intento = generateSequence { shadowOf(regla.activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            intento != null
        }
        val uri = intento!!.data!!
        assertEquals("application/pdf", intento!!.type)
        // The URI must come from the app's file provider authority, so the PDF is handed out as a
        // content URI.
        assertEquals("ar.com.beltafen.go.archivos", uri.authority)
        val bytes = regla.activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // A PDF file starts with the %PDF- header, and its trimmed end must be %%EOF.
        assertTrue(String(bytes, 0, 8, Charsets.ISO_8859_1).startsWith("%PDF-"))
        val texto = String(bytes, Charsets.ISO_8859_1)
        // The word boundary stops /Type /Pages (the page tree) from matching, so exactly one page
        // object is counted.
        assertEquals(1, Regex("/Type /Page\\b").findAll(texto).count())
        assertTrue(texto.trimEnd().endsWith("%%EOF"))
    }

    @Test
    fun anularLaVentaDevuelveElStockYLaCaja() {
        runBlocking { c.caja.abrir(0, null) }
        val ventaId = vender(yerba)
        // Selling one of the ten yerba leaves 9, and the cash register, opened with 0, holds the
        // 150 000 cents paid in cash.
        assertEquals(9.0, runBlocking { c.articulos.porId(yerba.id)!!.stock }, 0.0)
        assertEquals(150000L, runBlocking { c.caja.estado().saldoEfectivoCent })

        mostrar { ComprobanteScreen(ventaId, onCerrar = {}, onNuevaVenta = {}, onFacturar = {}, onVerFactura = {}) }
        esperar { regla.onAllNodesWithText("Anular la venta").fetchSemanticsNodes().isNotEmpty() }
        regla.onNodeWithText("Anular la venta").performScrollTo().performClick()
        // The first tap opens a confirmation; tapping Anular confirms the void.
        regla.onNodeWithText("Anular").performClick()
        esperar { regla.onAllNodesWithText("VENTA ANULADA").fetchSemanticsNodes().isNotEmpty() }

        // Voiding puts the unit back (10 again) and takes the cash back out of the register (0).
        assertEquals(10.0, runBlocking { c.articulos.porId(yerba.id)!!.stock }, 0.0)
        assertEquals(0L, runBlocking { c.caja.estado().saldoEfectivoCent })
    }

    @Test
    fun carritoVacioYPagoIncompletoSeRechazan() {
        mostrar { VentaScreen(onBack = {}, onConfirmada = {}) }
        regla.onNodeWithText("COBRAR").performClick()
        // Trying to charge an empty cart shows this message instead of moving to payment.
        esperar { regla.onAllNodesWithText("Agregá algún artículo antes de cobrar.").fetchSemanticsNodes().isNotEmpty() }

        regla.onNodeWithText("Lector físico").performClick()
        // The internal code 102 also finds the sugar through the reader, not only its barcode.
        regla.onNode(hasSetTextAction()).performTextInput("102")
        regla.onNode(hasSetTextAction()).performImeAction()
        esperar { regla.onAllNodesWithText("Azucar comun 1kg").fetchSemanticsNodes().isNotEmpty() }
        regla.onNodeWithText("COBRAR").performClick()
        esperar { regla.onAllNodesWithText("Pago combinado").fetchSemanticsNodes().isNotEmpty() }
        regla.onNodeWithText("Pago combinado").performClick()
        // 500 in cash against a 900 total leaves an amount due, so the screen shows Falta and
        // keeps confirmation disabled.
        regla.onNode(hasSetTextAction() and hasText("Efectivo")).performTextReplacement("500")
        regla.onNodeWithText("Falta").performScrollTo().assertExists()
        regla.onNodeWithText("CONFIRMAR VENTA").performScrollTo().assertIsNotEnabled()
        // El servicio tampoco acepta pagos que no cubren el total.
        val r = runBlocking {
            // 50 000 cents against the 90 000 total comes back as an Error from the service
            // itself, with a message that states both amounts.
            c.ventas.confirmar(
                SolicitudVenta(c.clientes.consumidorFinal()!!.id, listOf(LineaVenta.de(azucar)), listOf(efectivo(50000))),
            )
        }
        assertEquals("Los pagos suman $ 500,00 y el total es $ 900,00.", (r as Resultado.Error).mensaje)
    }

    @Test
    fun elHistorialListaLaVenta() {
        vender(azucar)
        // Reads the number of today's first listed sale, so the history screen can be checked for
        // that exact text.
        val numero = runBlocking { c.ventas.listar(Fechas.diaHoy(), Fechas.diaHoy()).first().venta.numero }
        mostrar { VentasHistorialScreen(onAtras = {}, onVerVenta = {}) }
        esperar { regla.onAllNodesWithText(numero).fetchSemanticsNodes().isNotEmpty() }
    }

    // ---- apoyo ----

    private fun mostrarVentaYComprobante() = mostrar {
        // remember keeps the sale id across recompositions; once onConfirmada sets it, the content
        // switches from the sale screen to the receipt.
        var ventaId by remember { mutableStateOf<Long?>(null) }
        val id = ventaId
        if (id == null) VentaScreen(onBack = {}, onConfirmada = { ventaId = it })
        else ComprobanteScreen(id, onCerrar = {}, onNuevaVenta = {}, onFacturar = {}, onVerFactura = {})
    }

    /**
     * Replaces the activity's content with the given composable and waits until Compose is idle,
     * so a test can drive a single screen.
     */
    private fun mostrar(contenido: @androidx.compose.runtime.Composable () -> Unit) {
        regla.activity.setContent { contenido() }
        regla.waitForIdle()
    }

    private suspend fun articulo(codigo: String, barras: String?, descripcion: String, precioCent: Long): Articulo {
        // Cost is half the price with a 100% margin, so cost × 2 = price; stock starts at 10.
        val datos = DatosArticulo(
            codigo = codigo, codigoBarras = barras, descripcion = descripcion, rubroId = null,
            costoCent = precioCent / 2, margen = 100.0, precioCent = precioCent, stock = 10.0, stockMinimo = 0.0,
        )
        // Setup cannot go on without the article, so an Error stops the test with its message.
        val id = when (val r = c.articulos.guardar(datos)) { is Resultado.Ok -> r.valor; is Resultado.Error -> error(r.mensaje) }
        return c.articulos.porId(id)!!
    }

    private fun efectivo(importeCent: Long): LineaPago = runBlocking {
        // first throws NoSuchElementException if no active method is named Efectivo.
        val medio = c.db.medioPagoDao().activos().first { it.nombre == "Efectivo" }
        LineaPago(medio.id, medio.nombre, importeCent)
    }

    /**
     * Sells one unit paid with exactly its price in cash and returns the new sale id; the cast
     * throws if the service rejects the sale.
     */
    private fun vender(articulo: Articulo): Long = runBlocking {
        val solicitud = SolicitudVenta(
            c.clientes.consumidorFinal()!!.id, listOf(LineaVenta.de(articulo)), listOf(efectivo(articulo.precioCent)),
        )
        (c.ventas.confirmar(solicitud) as Resultado.Ok).valor.ventaId
    }

    /** Avanza el looper principal hasta que [condicion] se cumple (las consultas corren en IO). */
    private fun esperar(condicion: () -> Boolean) {
        // Fails with IllegalStateException after 15 seconds. Each round advances the main looper
        // by 50 ms, lets Compose settle and sleeps 10 ms so background work can progress.
        val limite = System.currentTimeMillis() + 15_000
        while (!condicion()) {
            check(System.currentTimeMillis() < limite) { "No se cumplió a tiempo" }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            regla.waitForIdle()
            Thread.sleep(10)
        }
    }
}
