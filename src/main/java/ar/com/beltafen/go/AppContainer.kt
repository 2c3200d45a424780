/*
 * Builds each shared service once from one Context and the database returned by
 * BeltafenDatabase.obtener, handing each the database, repositories and other services it needs.
 * Properties are initialized in declaration order, so each may only use values declared above it.
 * Moving a line below a property it depends on would make it read that property before it is set.
 * Services that receive stock, articulos or cuposDemo share the same instances.
 */
package ar.com.beltafen.go

import android.content.Context

import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.repo.ConfigRepository
import ar.com.beltafen.go.domain.ArticuloService
import ar.com.beltafen.go.domain.BackupService
import ar.com.beltafen.go.domain.CajaService
import ar.com.beltafen.go.domain.ClienteService
import ar.com.beltafen.go.domain.CuentaCorrienteService
import ar.com.beltafen.go.domain.CuposDemo
import ar.com.beltafen.go.domain.ExistenciasService
import ar.com.beltafen.go.domain.ExportacionService
import ar.com.beltafen.go.domain.ImportacionService
import ar.com.beltafen.go.domain.MantenimientoService
import ar.com.beltafen.go.domain.MasivaService
import ar.com.beltafen.go.domain.ReporteService
import ar.com.beltafen.go.domain.ReposicionService
import ar.com.beltafen.go.domain.StockService
import ar.com.beltafen.go.domain.VentaService
import ar.com.beltafen.go.domain.fiscal.ConfigFiscalRepository
import ar.com.beltafen.go.domain.fiscal.FacturacionService
import ar.com.beltafen.go.domain.fiscal.LibroIvaService
import ar.com.beltafen.go.domain.pdf.ComprobanteService
import ar.com.beltafen.go.domain.pdf.FacturaPdfService
import ar.com.beltafen.go.licencia.Actualizador
import ar.com.beltafen.go.licencia.LicenciaService
import ar.com.beltafen.go.ui.guia.PreferenciasGuia

/** Contenedor de dependencias. Se crea en [BeltafenGoApp]. */
class AppContainer(contexto: Context) {
    /**
     * The database comes first because config, configFiscal and every service below take db or one
     * of its DAOs.
     */
    val db: BeltafenDatabase = BeltafenDatabase.obtener(contexto)
    val config: ConfigRepository = ConfigRepository(db.configDao())
    val guia: PreferenciasGuia = PreferenciasGuia(contexto)
    val licencia: LicenciaService = LicenciaService(contexto)
    val actualizador: Actualizador = Actualizador(contexto)
    /**
     * The bound reference licencia::actualizarAcceso is taken at construction, so licencia must
     * stay declared above this line.
     */
    private val cuposDemo: CuposDemo =
        CuposDemo(db, licencia::actualizarAcceso)

    /**
     * stock and cuentaCorriente are built before ventas, articulos and reposicion, which receive
     * them.
     */
    val stock = StockService(db, config)
    val cuentaCorriente = CuentaCorrienteService(db)
    val caja = CajaService(db)
    val ventas = VentaService(db, stock, cuentaCorriente, config, cuposDemo)
    val articulos = ArticuloService(db, stock, config, cuposDemo)
    val clientes = ClienteService(db, cuposDemo)
    val masiva = MasivaService(db)
    val reportes = ReporteService(db)
    val comprobantes = ComprobanteService(contexto, db, config)
    val backup = BackupService(contexto, db, cuposDemo)
    val importacion = ImportacionService(contexto, db, cuposDemo)
    val exportacion = ExportacionService(contexto, db)
    val existencias = ExistenciasService(contexto, db)
    val mantenimiento = MantenimientoService(db)
    /**
     * reposicion reuses the articulos instance above instead of building its own.
     */
    val reposicion = ReposicionService(db, stock, articulos, config)

    /**
     * configFiscal reads through the same configDao as config, and the three fiscal services below
     * receive both.
     */
    val configFiscal = ConfigFiscalRepository(db.configDao())
    val facturacion = FacturacionService(contexto, db, config, configFiscal)
    val facturasPdf = FacturaPdfService(contexto, db, config, configFiscal)
    val libroIva = LibroIvaService(contexto, db, config, configFiscal)
}
