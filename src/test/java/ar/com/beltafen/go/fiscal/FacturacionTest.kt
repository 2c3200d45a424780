/*
 * Issues electronic invoices against ServidorArca and checks voucher types, numbering, amounts,
 * credit notes, the PDF and the monthly VAT book. Before each test, a new server is started and
 * its url is put in the system property named by AmbienteArca. A test certificate is created for
 * CUIT, demo mode is entered, and the shop is set up as responsable inscripto with point of sale
 * 3. Afterwards the property is cleared and the server and database are closed. Each test loads
 * the certificate itself, from PEM files or a P12, before invoicing.
 */
package ar.com.beltafen.go.fiscal

import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.CondicionIva
import ar.com.beltafen.go.domain.DatosArticulo
import ar.com.beltafen.go.domain.DatosCliente
import ar.com.beltafen.go.domain.LineaPago
import ar.com.beltafen.go.domain.LineaVenta
import ar.com.beltafen.go.domain.SolicitudVenta
import ar.com.beltafen.go.domain.contenedor
import ar.com.beltafen.go.domain.entrarEnDemo
import ar.com.beltafen.go.domain.fiscal.AmbienteArca
import ar.com.beltafen.go.domain.fiscal.CondicionIvaEmisor
import ar.com.beltafen.go.domain.fiscal.ConfiguracionFiscal
import ar.com.beltafen.go.domain.fiscal.TipoComprobanteArca
import ar.com.beltafen.go.domain.fiscal.TipoDocumentoArca
import ar.com.beltafen.go.domain.medio
import ar.com.beltafen.go.stubs.CertificadoPrueba
import ar.com.beltafen.go.stubs.ServidorArca
import java.io.File
import java.time.YearMonth
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Facturación electrónica contra el stand-in de ARCA de esta máquina. */
@RunWith(RobolectricTestRunner::class)
class FacturacionTest {

    /**
     * Holds the generated certificate files. JUnit removes the folder after each test.
     */
    @get:Rule val carpeta = TemporaryFolder()

    private val c = contenedor()
    private lateinit var arca: ServidorArca
    private lateinit var certificado: CertificadoPrueba

    @Before
    fun preparar() = runBlocking {
        arca = ServidorArca()
        System.setProperty(AmbienteArca.PROPIEDAD_SERVIDOR, arca.url)
        // The certificate is made for the same CUIT that is then saved as the shop's, so the two
        // agree.
        certificado = CertificadoPrueba.crear(carpeta.root, CUIT)
        entrarEnDemo(c)
        c.config.guardar(c.config.comercio().copy(cuit = CUIT))
        c.facturacion.guardarConfiguracion(
            ConfiguracionFiscal(habilitado = true, condicionIva = CondicionIvaEmisor.RESPONSABLE_INSCRIPTO, puntoVenta = 3),
        )
    }

    @After
    fun cerrar() {
        System.clearProperty(AmbienteArca.PROPIEDAD_SERVIDOR)
        arca.close()
        BeltafenDatabase.cerrar()
    }

    /**
     * Loads the PEM certificate and key for homologation. If that is refused, the test fails with
     * the result as its message.
     */
    private fun cargarCertificadoYClave() = runBlocking {
        val r = c.facturacion.cargarCertificado(
            AmbienteArca.HOMOLOGACION, certificado.certificadoPem.readBytes(), certificado.clavePem.readBytes(),
        )
        assertTrue(r.toString(), r.esOk)
    }

    /** Una venta confirmada, a consumidor final si no se da otro cliente, pagada en efectivo. */
    private suspend fun venta(codigo: String, clienteId: Long? = null): Long {
        // Two units at 1210 cents each give 2420, paid in full in cash.
        val art = c.articulos.guardar(
            DatosArticulo(
                codigo = codigo, codigoBarras = null, descripcion = "Yerba", rubroId = null,
                costoCent = 600, margen = 0.0, precioCent = 1210, stock = 10.0, stockMinimo = 0.0,
            ),
        ).let { c.articulos.porId((it as Resultado.Ok).valor)!! }
        val efectivo = medio(c, "Efectivo")
        val r = c.ventas.confirmar(
            SolicitudVenta(
                clienteId = clienteId ?: c.clientes.consumidorFinal()!!.id,
                lineas = listOf(LineaVenta.de(art, 2.0)),
                pagos = listOf(LineaPago(efectivo.id, efectivo.nombre, 2420)),
            ),
        )
        return (r as Resultado.Ok).valor.ventaId
    }

    /**
     * Invoices the sale and returns the fiscal voucher. A refusal fails the test with the result's
     * text.
     */
    private suspend fun facturar(ventaId: Long): ComprobanteFiscal {
        val r = c.facturacion.facturarVenta(ventaId)
        assertTrue(r.toString(), r is Resultado.Ok)
        return (r as Resultado.Ok).valor
    }

    @Test
    fun pruebaDeConexionYCuitConDigitoErroneo() = runBlocking {
        cargarCertificadoYClave()
        // With only the final consumer as buyer and the shop as responsable inscripto, the test
        // expects FACTURA_B. The last number is 0 because nothing has been issued at point 3 yet.
        val prueba = c.facturacion.probarConexion()
        assertTrue(prueba.toString(), prueba is Resultado.Ok)
        (prueba as Resultado.Ok).valor.let {
            assertTrue(it.servicio.todoBien)
            assertEquals(TipoComprobanteArca.FACTURA_B, it.tipo)
            assertEquals(0L, it.ultimoNumero)
        }

        // Mismo CUIT con el dígito verificador cambiado: no se prueba ni se factura.
        c.config.guardar(c.config.comercio().copy(cuit = "20-12345678-7"))
        // With the changed CUIT the connection test fails, and listaParaFacturar names the invalid
        // CUIT as what is missing.
        assertTrue(c.facturacion.probarConexion() is Resultado.Error)
        assertEquals("El CUIT del comercio no es válido.", c.facturacion.listaParaFacturar().faltante)
    }

    @Test
    fun facturaBConCaeNumeracionYNotaDeCredito() = runBlocking {
        // This test loads the certificate from the P12 and its password instead of the PEM pair.
        assertTrue(c.facturacion.cargarCertificadoP12(AmbienteArca.HOMOLOGACION, certificado.p12.readBytes(), certificado.contrasena).esOk)
        val primera = facturar(venta("A1"))
        assertEquals(TipoComprobanteArca.FACTURA_B.codigo, primera.tipoCodigo)
        // Point of sale 3 is padded to five digits, then number 1 is padded to eight.
        assertEquals("00003-00000001", primera.numeroVisible)
        assertTrue(primera.cae.isNotBlank() && primera.caeVencimiento != null)
        // Importes discriminados: 2420 = 2000 neto + 420 de IVA 21 %.
        assertEquals(2000L, primera.netoCent)
        assertEquals(420L, primera.ivaCent)
        // El PDF con el QR del comprobante.
        assertTrue(c.facturasPdf.generar(primera.id).valorONulo()!!.length() > 0)

        // The second invoice of the same type takes number 2.
        assertEquals(2L, facturar(venta("A2")).numero)

        // The credit note gets FACTURA_B's credit-note type, its own numbering starting at 1, and
        // a link to the invoice it credits.
        val nota = c.facturacion.notaCredito(primera.id, "Devolución")
        assertTrue(nota.toString(), nota is Resultado.Ok)
        (nota as Resultado.Ok).valor.let {
            assertEquals(TipoComprobanteArca.FACTURA_B.notaCredito.codigo, it.tipoCodigo)
            assertEquals(1L, it.numero)
            assertEquals(primera.id, it.asociadoId)
        }
        // Acreditada del todo, no admite otra.
        assertTrue(c.facturacion.notaCredito(primera.id, "Otra") is Resultado.Error)
    }

    @Test
    fun facturaAUnInscriptoConCuitDePersona() = runBlocking {
        // A client registered as responsable inscripto with a CUIT as document gets FACTURA_A,
        // identified by the CUIT document type.
        cargarCertificadoYClave()
        val inscripto = c.clientes.guardar(
            DatosCliente(
                codigo = "", nombre = "Ana Inscripta", documento = "27-30123456-8", telefono = null,
                direccion = null, observaciones = null, condicionIva = CondicionIva.RESPONSABLE_INSCRIPTO,
            ),
        ).let { (it as Resultado.Ok).valor }
        val factura = facturar(venta("C1", inscripto))
        assertEquals(TipoComprobanteArca.FACTURA_A.codigo, factura.tipoCodigo)
        assertEquals(TipoDocumentoArca.CUIT.codigo, factura.docTipo)
    }

    @Test
    fun libroIvaDelMesConIvaDigitalYPlanilla() = runBlocking {
        cargarCertificadoYClave()
        val factura = facturar(venta("B1"))
        // The third argument credits 1210, half of the 2420 invoice.
        assertTrue(c.facturacion.notaCredito(factura.id, "Devolución", 1210).esOk)

        val mes = YearMonth.now()
        // The book spans the first to the last day of the current month, which holds today's sale.
        // Its total of 1210 is the 2420 invoiced minus the 1210 credited.
        val libro = c.libroIva.armar(mes.atDay(1).toString(), mes.atEndOfMonth().toString())
        assertEquals(1, libro.facturas)
        assertEquals(1, libro.notasCredito)
        assertEquals(1210L, libro.totalCent)
        assertTrue(libro.inconsistentes.isEmpty())

        // The IVA Digital file is a zip with two entries, and the spreadsheet must not be empty.
        val zip = (c.libroIva.archivoIvaDigital(libro) as Resultado.Ok).valor
        ZipFile(zip).use { assertEquals(2, it.size()) }
        val planilla: File = (c.libroIva.planillaParaCompartir(libro) as Resultado.Ok).valor
        assertTrue(planilla.length() > 0)
    }

    private companion object {
        /**
         * Used for both the certificate and the shop setup, so their CUITs match. The connection
         * test later swaps only its last digit and adds dashes.
         */
        const val CUIT = "20123456786"
    }
}
