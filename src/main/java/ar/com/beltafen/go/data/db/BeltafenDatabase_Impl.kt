/*
 * Implements the app's Room database on top of BeltafenDatabase. On a new file it creates every
 * SQLite table and index, and on open it checks that an existing file has exactly the expected
 * columns, keys and indexes. It also hands out one DAO object per DAO type. Room drives the work
 * through the RoomOpenDelegate returned by createOpenDelegate, whose createAllTables, onOpen and
 * onValidateSchema hooks receive a SQLiteConnection. createInvalidationTracker and clearAllTables
 * repeat the same table list. The DDL strings, the expected TableInfo values and those table lists
 * must change together, because the validator compares the real file against its own copy of the
 * schema.
 */
package ar.com.beltafen.go.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.RoomOpenDelegate.ValidationResult
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.TableInfo.ForeignKey
import androidx.room.util.TableInfo.Index
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import ar.com.beltafen.go.data.db.dao.ArticuloDao
import ar.com.beltafen.go.data.db.dao.ArticuloDao_Impl
import ar.com.beltafen.go.data.db.dao.CajaDao
import ar.com.beltafen.go.data.db.dao.CajaDao_Impl
import ar.com.beltafen.go.data.db.dao.ClienteDao
import ar.com.beltafen.go.data.db.dao.ClienteDao_Impl
import ar.com.beltafen.go.data.db.dao.ConfigDao
import ar.com.beltafen.go.data.db.dao.ConfigDao_Impl
import ar.com.beltafen.go.data.db.dao.CuentaCorrienteDao
import ar.com.beltafen.go.data.db.dao.CuentaCorrienteDao_Impl
import ar.com.beltafen.go.data.db.dao.DepositoDao
import ar.com.beltafen.go.data.db.dao.DepositoDao_Impl
import ar.com.beltafen.go.data.db.dao.ExportacionDao
import ar.com.beltafen.go.data.db.dao.ExportacionDao_Impl
import ar.com.beltafen.go.data.db.dao.FiscalDao
import ar.com.beltafen.go.data.db.dao.FiscalDao_Impl
import ar.com.beltafen.go.data.db.dao.MantenimientoDao
import ar.com.beltafen.go.data.db.dao.MantenimientoDao_Impl
import ar.com.beltafen.go.data.db.dao.MarcaDao
import ar.com.beltafen.go.data.db.dao.MarcaDao_Impl
import ar.com.beltafen.go.data.db.dao.MedioPagoDao
import ar.com.beltafen.go.data.db.dao.MedioPagoDao_Impl
import ar.com.beltafen.go.data.db.dao.NumeradorDao
import ar.com.beltafen.go.data.db.dao.NumeradorDao_Impl
import ar.com.beltafen.go.data.db.dao.ReporteDao
import ar.com.beltafen.go.data.db.dao.ReporteDao_Impl
import ar.com.beltafen.go.data.db.dao.ReposicionDao
import ar.com.beltafen.go.data.db.dao.ReposicionDao_Impl
import ar.com.beltafen.go.data.db.dao.RubroDao
import ar.com.beltafen.go.data.db.dao.RubroDao_Impl
import ar.com.beltafen.go.data.db.dao.StockDao
import ar.com.beltafen.go.data.db.dao.StockDao_Impl
import ar.com.beltafen.go.data.db.dao.VentaDao
import ar.com.beltafen.go.data.db.dao.VentaDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete database class. It supplies the schema version and identity hashes through the open
 * delegate, the table names used for change tracking and clearing, and the DAO instances that the
 * abstract accessors of BeltafenDatabase promise.
 */
@Suppress("ClassName", "PrivatePropertyName")
public class BeltafenDatabase_Impl : BeltafenDatabase() {
  /**
   * Each DAO is held in a Kotlin lazy, whose default mode is synchronized. The DAO object is
   * therefore built once, on the first call to its accessor, even if several threads race on that
   * first call. Every later call returns that same instance. Passing this gives the DAO the
   * database through which it runs its statements.
   */
  private val _rubroDao: Lazy<RubroDao> = lazy {
    RubroDao_Impl(this)
  }

  private val _marcaDao: Lazy<MarcaDao> = lazy {
    MarcaDao_Impl(this)
  }

  private val _articuloDao: Lazy<ArticuloDao> = lazy {
    ArticuloDao_Impl(this)
  }

  private val _clienteDao: Lazy<ClienteDao> = lazy {
    ClienteDao_Impl(this)
  }

  private val _medioPagoDao: Lazy<MedioPagoDao> = lazy {
    MedioPagoDao_Impl(this)
  }

  private val _depositoDao: Lazy<DepositoDao> = lazy {
    DepositoDao_Impl(this)
  }

  private val _ventaDao: Lazy<VentaDao> = lazy {
    VentaDao_Impl(this)
  }

  private val _cajaDao: Lazy<CajaDao> = lazy {
    CajaDao_Impl(this)
  }

  private val _cuentaCorrienteDao: Lazy<CuentaCorrienteDao> = lazy {
    CuentaCorrienteDao_Impl(this)
  }

  private val _stockDao: Lazy<StockDao> = lazy {
    StockDao_Impl(this)
  }

  private val _configDao: Lazy<ConfigDao> = lazy {
    ConfigDao_Impl(this)
  }

  private val _numeradorDao: Lazy<NumeradorDao> = lazy {
    NumeradorDao_Impl(this)
  }

  private val _reporteDao: Lazy<ReporteDao> = lazy {
    ReporteDao_Impl(this)
  }

  private val _reposicionDao: Lazy<ReposicionDao> = lazy {
    ReposicionDao_Impl(this)
  }

  private val _exportacionDao: Lazy<ExportacionDao> = lazy {
    ExportacionDao_Impl(this)
  }

  private val _fiscalDao: Lazy<FiscalDao> = lazy {
    FiscalDao_Impl(this)
  }

  /**
   * This is the last of the lazily built DAOs. Adding a DAO type means adding a field like these,
   * an accessor override at the end of the class, and an entry in getRequiredTypeConverterClasses.
   * Otherwise the new DAO is either unreachable or missing from the converter check.
   */
  private val _mantenimientoDao: Lazy<MantenimientoDao> = lazy {
    MantenimientoDao_Impl(this)
  }

  /**
   * Returns the delegate Room calls to build, open, migrate and validate the file. The anonymous
   * object below carries the whole schema as SQL strings plus a second description of the same
   * schema as TableInfo values.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The arguments are the schema version (7), then the identity hash that createAllTables stores
    // in room_master_table, then a legacy hash. When a file is opened, Room compares the stored
    // hash with these. A file whose stored hash matches neither is rejected rather than queried
    // against a schema it may not have.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7, "d486cdd75b28646fbfc1b1c9f9dc66d2", "964bcd67ec2a4832dfdbecd7514ff353") {
      // Runs when the file has no schema yet, and again after dropAllTables during a destructive
      // rebuild. Every statement uses IF NOT EXISTS, so an object that already exists is left as
      // it is, with its rows, instead of raising an error. Any change to a statement here must be
      // repeated in onValidateSchema, or the next validation fails.
      public override fun createAllTables(connection: SQLiteConnection) {
        // The id column uses AUTOINCREMENT. SQLite therefore never reuses an id, even after the
        // row holding the highest id is deleted, because it records the largest id handed out in
        // its sqlite_sequence table. creado_en and actualizado_en are plain INTEGER columns with
        // no default, so every insert must supply them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `rubros` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `busqueda` TEXT NOT NULL, `activo` INTEGER NOT NULL, `creado_en` INTEGER NOT NULL, `actualizado_en` INTEGER NOT NULL)")
        // Unique index on nombre: inserting a second rubro with the same nombre fails with a
        // constraint error. TEXT uses SQLite's default BINARY collation here, so two names that
        // differ only in letter case, such as "Pinturas" and "pinturas", are both accepted.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_rubros_nombre` ON `rubros` (`nombre`)")
        // Non-unique index on busqueda. It speeds equality and range filters on that column
        // without limiting how many rows share a value.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_rubros_busqueda` ON `rubros` (`busqueda`)")
        // Same columns, unique nombre index and busqueda index as rubros. articulos points at both
        // tables through nullable ids.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `marcas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `busqueda` TEXT NOT NULL, `activo` INTEGER NOT NULL, `creado_en` INTEGER NOT NULL, `actualizado_en` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_marcas_nombre` ON `marcas` (`nombre`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_marcas_busqueda` ON `marcas` (`busqueda`)")
        // No table declares a foreign key to depositos. stock_movimientos and transferencias hold
        // depot ids as plain integers, so deleting a depot changes nothing in those tables. The
        // schema does not limit how many rows may carry a given es_principal value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `depositos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `es_principal` INTEGER NOT NULL, `activo` INTEGER NOT NULL, `creado_en` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_depositos_nombre` ON `depositos` (`nombre`)")
        // Money columns are INTEGERs named with a _cent suffix, while margen, stock and
        // stock_minimo are REAL, so fractional quantities such as 0.5 can be stored. Deleting a
        // rubro or marca sets rubro_id or marca_id to NULL on its articles rather than blocking
        // the delete or removing the articles. That happens only with foreign keys turned on,
        // which onOpen does. iva_tipo and descripcion_busqueda have column defaults, which SQLite
        // fills in when an INSERT omits them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `articulos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `codigo` TEXT NOT NULL, `codigo_barras` TEXT, `descripcion` TEXT NOT NULL, `rubro_id` INTEGER, `marca_id` INTEGER, `costo_cent` INTEGER NOT NULL, `margen` REAL NOT NULL, `precio_cent` INTEGER NOT NULL, `stock` REAL NOT NULL, `stock_minimo` REAL NOT NULL, `unidad` TEXT NOT NULL, `iva_tipo` TEXT NOT NULL DEFAULT 'VEINTIUNO', `activo` INTEGER NOT NULL, `busqueda` TEXT NOT NULL, `descripcion_busqueda` TEXT NOT NULL DEFAULT '', `creado_en` INTEGER NOT NULL, `actualizado_en` INTEGER NOT NULL, FOREIGN KEY(`rubro_id`) REFERENCES `rubros`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`marca_id`) REFERENCES `marcas`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        // codigo must be unique across all articles, active or not. Marking an article inactive
        // does not free its code for a new row.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_articulos_codigo` ON `articulos` (`codigo`)")
        // codigo_barras is nullable but uniquely indexed. SQLite treats NULLs as distinct in a
        // unique index, so any number of articles may have no barcode. Two articles with the same
        // non-null barcode are rejected.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_articulos_codigo_barras` ON `articulos` (`codigo_barras`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_articulos_busqueda` ON `articulos` (`busqueda`)")
        // The index on the child column lets SQLite find the articles of a rubro quickly when that
        // rubro is deleted and the SET NULL action must visit them. The marca_id index below does
        // the same for marcas.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_articulos_rubro_id` ON `articulos` (`rubro_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_articulos_marca_id` ON `articulos` (`marca_id`)")
        // descripcion gets its own non-unique index beside busqueda, so filters or ordering on the
        // plain description can use an index too.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_articulos_descripcion` ON `articulos` (`descripcion`)")
        // saldo_cent is a stored NOT NULL balance on the client row, with no default. The schema
        // does not derive it from cc_movimientos, so any insert must give it a value.
        // condicion_iva falls back to its default when an INSERT leaves it out. No foreign keys
        // start from clientes; the links point into it from ventas, cc_movimientos and recibos.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `clientes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `codigo` TEXT NOT NULL, `nombre` TEXT NOT NULL, `documento` TEXT, `telefono` TEXT, `direccion` TEXT, `observaciones` TEXT, `condicion_iva` TEXT NOT NULL DEFAULT 'CONSUMIDOR_FINAL', `saldo_cent` INTEGER NOT NULL, `es_consumidor_final` INTEGER NOT NULL, `activo` INTEGER NOT NULL, `busqueda` TEXT NOT NULL, `creado_en` INTEGER NOT NULL, `actualizado_en` INTEGER NOT NULL)")
        // The client codigo is unique, under the same BINARY comparison as the other unique text
        // keys.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_clientes_codigo` ON `clientes` (`codigo`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clientes_busqueda` ON `clientes` (`busqueda`)")
        // nombre is indexed but not unique, so two clients may share a name and are told apart by
        // codigo or id.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clientes_nombre` ON `clientes` (`nombre`)")
        // nombre is unique for payment methods. No table declares a foreign key to medios_pago.
        // Instead, venta_pagos, recibo_pagos and caja_movimientos keep medio_pago_id next to their
        // own copy of medio_nombre, and deleting a method leaves those rows as they are.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `medios_pago` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `tipo` TEXT NOT NULL, `afecta_caja` INTEGER NOT NULL, `orden` INTEGER NOT NULL, `activo` INTEGER NOT NULL, `es_sistema` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_medios_pago_nombre` ON `medios_pago` (`nombre`)")
        // cliente_id uses ON DELETE RESTRICT, so with foreign keys on, deleting a client that
        // still has a sale fails immediately. For example, client 3 with sale 10 cannot be deleted
        // while sale 10 exists. caja_id is nullable and has no foreign key, only the index below.
        // cliente_nombre is kept on the sale row, independent of later edits to the client.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ventas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numero` TEXT NOT NULL, `fecha` INTEGER NOT NULL, `dia` TEXT NOT NULL, `cliente_id` INTEGER NOT NULL, `cliente_nombre` TEXT NOT NULL, `total_cent` INTEGER NOT NULL, `costo_cent` INTEGER NOT NULL, `cantidad_items` INTEGER NOT NULL, `caja_id` INTEGER, `estado` TEXT NOT NULL, `observaciones` TEXT, `anulada_en` INTEGER, `creado_en` INTEGER NOT NULL, FOREIGN KEY(`cliente_id`) REFERENCES `clientes`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // numero is TEXT and unique across all sales, whatever their estado, so a cancelled sale
        // keeps its number.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ventas_numero` ON `ventas` (`numero`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ventas_cliente_id` ON `ventas` (`cliente_id`)")
        // Sales are indexed both by dia (TEXT) and by fecha (INTEGER). Each column has its own
        // index, so a query benefits only when it filters on the indexed column.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ventas_dia` ON `ventas` (`dia`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ventas_fecha` ON `ventas` (`fecha`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ventas_caja_id` ON `ventas` (`caja_id`)")
        // Deleting a venta cascades to its lines. articulo_id has an index but no foreign key, so
        // deleting an article leaves past sale lines in place. Each line carries its own codigo,
        // descripcion, prices and iva_tipo, which has the same default as in articulos.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `venta_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `venta_id` INTEGER NOT NULL, `nro_renglon` INTEGER NOT NULL, `articulo_id` INTEGER NOT NULL, `codigo` TEXT NOT NULL, `descripcion` TEXT NOT NULL, `cantidad` REAL NOT NULL, `precio_unit_cent` INTEGER NOT NULL, `costo_unit_cent` INTEGER NOT NULL, `importe_cent` INTEGER NOT NULL, `iva_tipo` TEXT NOT NULL DEFAULT 'VEINTIUNO', FOREIGN KEY(`venta_id`) REFERENCES `ventas`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The composite unique index allows each line number only once per sale. With venta_id 5,
        // a second row with nro_renglon 1 fails, while nro_renglon 1 under venta_id 6 is accepted.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_venta_items_venta_id_nro_renglon` ON `venta_items` (`venta_id`, `nro_renglon`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_venta_items_articulo_id` ON `venta_items` (`articulo_id`)")
        // Payments cascade away with their sale. venta_id is indexed but not unique, so one sale
        // may have several payment rows, for example two rows with different medio_pago_id values.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `venta_pagos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `venta_id` INTEGER NOT NULL, `medio_pago_id` INTEGER NOT NULL, `medio_nombre` TEXT NOT NULL, `importe_cent` INTEGER NOT NULL, `referencia` TEXT, FOREIGN KEY(`venta_id`) REFERENCES `ventas`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_venta_pagos_venta_id` ON `venta_pagos` (`venta_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_venta_pagos_medio_pago_id` ON `venta_pagos` (`medio_pago_id`)")
        // Only caja_movimientos declares a foreign key to cajas. ventas.caja_id and
        // recibos.caja_id are plain integers, so deleting a caja leaves sales and receipts
        // untouched. fecha_cierre, saldo_contado_cent and saldo_teorico_cent are nullable, so a
        // row can exist without any of them set.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cajas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numero` TEXT NOT NULL, `fecha_apertura` INTEGER NOT NULL, `dia_apertura` TEXT NOT NULL, `fecha_cierre` INTEGER, `saldo_inicial_cent` INTEGER NOT NULL, `saldo_contado_cent` INTEGER, `saldo_teorico_cent` INTEGER, `estado` TEXT NOT NULL, `observaciones` TEXT)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cajas_numero` ON `cajas` (`numero`)")
        // estado is indexed, so looking up cajas by state, such as the ones still in a given
        // estado, avoids a full scan.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cajas_estado` ON `cajas` (`estado`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cajas_dia_apertura` ON `cajas` (`dia_apertura`)")
        // Movements are deleted with their caja through ON DELETE CASCADE. medio_pago_id and
        // medio_nombre are both nullable, so a movement need not name a payment method.
        // referencia_id is a plain nullable integer with no foreign key behind it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `caja_movimientos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `caja_id` INTEGER NOT NULL, `fecha` INTEGER NOT NULL, `dia` TEXT NOT NULL, `tipo` TEXT NOT NULL, `concepto` TEXT NOT NULL, `medio_pago_id` INTEGER, `medio_nombre` TEXT, `importe_cent` INTEGER NOT NULL, `comprobante_tipo` TEXT, `comprobante_numero` TEXT, `referencia_id` INTEGER, `observaciones` TEXT, FOREIGN KEY(`caja_id`) REFERENCES `cajas`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_caja_movimientos_caja_id` ON `caja_movimientos` (`caja_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_caja_movimientos_fecha` ON `caja_movimientos` (`fecha`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_caja_movimientos_dia` ON `caja_movimientos` (`dia`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_caja_movimientos_medio_pago_id` ON `caja_movimientos` (`medio_pago_id`)")
        // Account movements cascade from clientes, unlike ventas and recibos, which restrict. With
        // foreign keys on, a client with only cc_movimientos rows can be deleted, and the delete
        // removes those rows. A client with any sale or receipt cannot be deleted: the whole
        // DELETE fails, so no movement is removed either. Each row stores debe_cent, haber_cent
        // and a running saldo_cent of its own.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cc_movimientos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cliente_id` INTEGER NOT NULL, `fecha` INTEGER NOT NULL, `dia` TEXT NOT NULL, `tipo` TEXT NOT NULL, `comprobante_tipo` TEXT, `comprobante_numero` TEXT, `concepto` TEXT NOT NULL, `debe_cent` INTEGER NOT NULL, `haber_cent` INTEGER NOT NULL, `saldo_cent` INTEGER NOT NULL, `referencia_id` INTEGER, `creado_en` INTEGER NOT NULL, FOREIGN KEY(`cliente_id`) REFERENCES `clientes`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cc_movimientos_cliente_id` ON `cc_movimientos` (`cliente_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cc_movimientos_fecha` ON `cc_movimientos` (`fecha`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cc_movimientos_dia` ON `cc_movimientos` (`dia`)")
        // cliente_id restricts deletes the same way as in ventas. saldo_anterior_cent and
        // saldo_posterior_cent are stored per receipt rather than computed by the schema. caja_id
        // is nullable and carries no foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recibos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numero` TEXT NOT NULL, `fecha` INTEGER NOT NULL, `dia` TEXT NOT NULL, `cliente_id` INTEGER NOT NULL, `cliente_nombre` TEXT NOT NULL, `importe_cent` INTEGER NOT NULL, `saldo_anterior_cent` INTEGER NOT NULL, `saldo_posterior_cent` INTEGER NOT NULL, `caja_id` INTEGER, `observaciones` TEXT, `estado` TEXT NOT NULL, `creado_en` INTEGER NOT NULL, FOREIGN KEY(`cliente_id`) REFERENCES `clientes`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Receipt numero is unique, independent of the sale numbers in ventas, since each unique
        // index covers only its own table.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_recibos_numero` ON `recibos` (`numero`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recibos_cliente_id` ON `recibos` (`cliente_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recibos_fecha` ON `recibos` (`fecha`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recibos_dia` ON `recibos` (`dia`)")
        // Receipt payments cascade from recibos, mirroring venta_pagos for sales. medio_pago_id
        // again has no foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recibo_pagos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recibo_id` INTEGER NOT NULL, `medio_pago_id` INTEGER NOT NULL, `medio_nombre` TEXT NOT NULL, `importe_cent` INTEGER NOT NULL, `referencia` TEXT, FOREIGN KEY(`recibo_id`) REFERENCES `recibos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recibo_pagos_recibo_id` ON `recibo_pagos` (`recibo_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recibo_pagos_medio_pago_id` ON `recibo_pagos` (`medio_pago_id`)")
        // Only articulo_id is a foreign key, with cascade, so deleting an article also deletes its
        // movement history. deposito_id is a plain integer. cantidad, stock_anterior and
        // stock_posterior are REAL, matching articulos.stock.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_movimientos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `articulo_id` INTEGER NOT NULL, `deposito_id` INTEGER NOT NULL, `fecha` INTEGER NOT NULL, `dia` TEXT NOT NULL, `tipo` TEXT NOT NULL, `cantidad` REAL NOT NULL, `stock_anterior` REAL NOT NULL, `stock_posterior` REAL NOT NULL, `comprobante_tipo` TEXT, `comprobante_numero` TEXT, `referencia_id` INTEGER, `observacion` TEXT, FOREIGN KEY(`articulo_id`) REFERENCES `articulos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_movimientos_articulo_id` ON `stock_movimientos` (`articulo_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_movimientos_fecha` ON `stock_movimientos` (`fecha`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_movimientos_dia` ON `stock_movimientos` (`dia`)")
        // tipo is indexed in addition to article, date, day and depot, so each of these
        // single-column filters can use an index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_movimientos_tipo` ON `stock_movimientos` (`tipo`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_movimientos_deposito_id` ON `stock_movimientos` (`deposito_id`)")
        // Transfers have no foreign keys. The origin and destination depot ids are plain integers,
        // and the names are copied into origen_nombre and destino_nombre. The schema does not
        // compare the two depot ids, so nothing here prevents them from being equal.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transferencias` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numero` TEXT NOT NULL, `fecha` INTEGER NOT NULL, `dia` TEXT NOT NULL, `deposito_origen_id` INTEGER NOT NULL, `deposito_destino_id` INTEGER NOT NULL, `origen_nombre` TEXT NOT NULL, `destino_nombre` TEXT NOT NULL, `cantidad_items` INTEGER NOT NULL, `observaciones` TEXT, `estado` TEXT NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_transferencias_numero` ON `transferencias` (`numero`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transferencias_fecha` ON `transferencias` (`fecha`)")
        // Transfer lines cascade from transferencias. articulo_id is indexed but has no foreign
        // key, and codigo and descripcion are copied into the line.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transferencia_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transferencia_id` INTEGER NOT NULL, `articulo_id` INTEGER NOT NULL, `codigo` TEXT NOT NULL, `descripcion` TEXT NOT NULL, `cantidad` REAL NOT NULL, FOREIGN KEY(`transferencia_id`) REFERENCES `transferencias`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transferencia_items_transferencia_id` ON `transferencia_items` (`transferencia_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transferencia_items_articulo_id` ON `transferencia_items` (`articulo_id`)")
        // Key-value table keyed by the TEXT clave, with no id column. A second plain INSERT with
        // an existing clave fails on the primary key, so writers that update values need an UPDATE
        // or a conflict clause.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `configuracion` (`clave` TEXT NOT NULL, `valor` TEXT NOT NULL, PRIMARY KEY(`clave`))")
        // Keyed by clave like configuracion, holding a punto_venta and the next number in proximo.
        // Here punto_venta is TEXT, while comprobantes_fiscales stores punto_venta as INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `numeradores` (`clave` TEXT NOT NULL, `punto_venta` TEXT NOT NULL, `proximo` INTEGER NOT NULL, PRIMARY KEY(`clave`))")
        // venta_id is nullable with ON DELETE SET NULL, so deleting a sale keeps its fiscal
        // vouchers and blanks their link. cliente_id and asociado_id have indexes but no foreign
        // keys. numero is an INTEGER, and numero_visible holds a separate text form. cae and
        // cuit_emisor are NOT NULL, so a row cannot be stored without them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `comprobantes_fiscales` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `venta_id` INTEGER, `tipo_codigo` INTEGER NOT NULL, `tipo_nombre` TEXT NOT NULL, `punto_venta` INTEGER NOT NULL, `numero` INTEGER NOT NULL, `numero_visible` TEXT NOT NULL, `fecha` INTEGER NOT NULL, `dia` TEXT NOT NULL, `ambiente` TEXT NOT NULL, `cae` TEXT NOT NULL, `cae_vencimiento` TEXT, `cuit_emisor` TEXT NOT NULL, `cliente_id` INTEGER, `cliente_nombre` TEXT NOT NULL, `doc_tipo` INTEGER NOT NULL, `doc_nro` TEXT NOT NULL, `condicion_iva_receptor` INTEGER NOT NULL, `total_cent` INTEGER NOT NULL, `no_gravado_cent` INTEGER NOT NULL, `neto_cent` INTEGER NOT NULL, `exento_cent` INTEGER NOT NULL, `iva_cent` INTEGER NOT NULL, `asociado_id` INTEGER, `asociado_tipo` INTEGER, `asociado_numero` TEXT, `motivo` TEXT, `mensajes_arca` TEXT, `creado_en` INTEGER NOT NULL, FOREIGN KEY(`venta_id`) REFERENCES `ventas`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        // Uniqueness spans four columns. Number 15 may appear once for each combination of
        // ambiente, tipo_codigo and punto_venta, but two rows equal in all four values are
        // rejected.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_comprobantes_fiscales_ambiente_tipo_codigo_punto_venta_numero` ON `comprobantes_fiscales` (`ambiente`, `tipo_codigo`, `punto_venta`, `numero`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_comprobantes_fiscales_venta_id` ON `comprobantes_fiscales` (`venta_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_comprobantes_fiscales_cliente_id` ON `comprobantes_fiscales` (`cliente_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_comprobantes_fiscales_dia` ON `comprobantes_fiscales` (`dia`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_comprobantes_fiscales_fecha` ON `comprobantes_fiscales` (`fecha`)")
        // asociado_id is indexed, so finding the vouchers that reference a given voucher id does
        // not scan the table. No foreign key enforces that the referenced id exists.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_comprobantes_fiscales_asociado_id` ON `comprobantes_fiscales` (`asociado_id`)")
        // IVA breakdown rows cascade from their voucher. comprobante_id is indexed but not unique,
        // and nothing constrains (comprobante_id, codigo_alicuota), so one voucher may hold any
        // number of rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `comprobante_fiscal_iva` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `comprobante_id` INTEGER NOT NULL, `codigo_alicuota` INTEGER NOT NULL, `porcentaje` REAL NOT NULL, `base_cent` INTEGER NOT NULL, `iva_cent` INTEGER NOT NULL, FOREIGN KEY(`comprobante_id`) REFERENCES `comprobantes_fiscales`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_comprobante_fiscal_iva_comprobante_id` ON `comprobante_fiscal_iva` (`comprobante_id`)")
        // Deleting an article removes its pending row here through the cascade. costo_cent, margen
        // and precio_cent are nullable, so an item may leave any of them unset.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reposicion_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `articulo_id` INTEGER NOT NULL, `modo_stock` TEXT NOT NULL, `cantidad` REAL NOT NULL, `costo_cent` INTEGER, `margen` REAL, `precio_cent` INTEGER, `agregado_en` INTEGER NOT NULL, `actualizado_en` INTEGER NOT NULL, FOREIGN KEY(`articulo_id`) REFERENCES `articulos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // articulo_id is unique, so the table holds at most one row per article. A second plain
        // INSERT for the same article fails instead of adding a duplicate.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_reposicion_items_articulo_id` ON `reposicion_items` (`articulo_id`)")
        // agregado_en is indexed, so listing items in the order they were added can use the index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_reposicion_items_agregado_en` ON `reposicion_items` (`agregado_en`)")
        // Room's own bookkeeping table, which holds the schema identity hash. dropAllTables does
        // not list it, so it outlives a destructive rebuild.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one row. The hash written here must equal
        // the identity hash passed to the delegate above, or the next open reports a mismatch.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd486cdd75b28646fbfc1b1c9f9dc66d2')")
      }

      // Room calls this when it rebuilds the file destructively, before calling createAllTables
      // again. Dropping a table also drops its indexes, so no separate DROP INDEX statements are
      // needed. Any table added to createAllTables must also be added here, or it survives the
      // rebuild with its old shape.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `rubros`")
        connection.execSQL("DROP TABLE IF EXISTS `marcas`")
        connection.execSQL("DROP TABLE IF EXISTS `depositos`")
        connection.execSQL("DROP TABLE IF EXISTS `articulos`")
        connection.execSQL("DROP TABLE IF EXISTS `clientes`")
        connection.execSQL("DROP TABLE IF EXISTS `medios_pago`")
        connection.execSQL("DROP TABLE IF EXISTS `ventas`")
        connection.execSQL("DROP TABLE IF EXISTS `venta_items`")
        connection.execSQL("DROP TABLE IF EXISTS `venta_pagos`")
        connection.execSQL("DROP TABLE IF EXISTS `cajas`")
        connection.execSQL("DROP TABLE IF EXISTS `caja_movimientos`")
        connection.execSQL("DROP TABLE IF EXISTS `cc_movimientos`")
        connection.execSQL("DROP TABLE IF EXISTS `recibos`")
        connection.execSQL("DROP TABLE IF EXISTS `recibo_pagos`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_movimientos`")
        connection.execSQL("DROP TABLE IF EXISTS `transferencias`")
        connection.execSQL("DROP TABLE IF EXISTS `transferencia_items`")
        connection.execSQL("DROP TABLE IF EXISTS `configuracion`")
        connection.execSQL("DROP TABLE IF EXISTS `numeradores`")
        connection.execSQL("DROP TABLE IF EXISTS `comprobantes_fiscales`")
        connection.execSQL("DROP TABLE IF EXISTS `comprobante_fiscal_iva`")
        connection.execSQL("DROP TABLE IF EXISTS `reposicion_items`")
      }

      // No extra work follows createAllTables on a new file, so no rows are inserted at creation
      // time.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs for every connection Room opens, before any DAO statement executes on it.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Hooks Room's invalidation tracking onto this connection. Writes to the tables listed in
        // createInvalidationTracker can then be detected, and observers of queries that read those
        // tables are told to re-query.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Before any migration step runs, Room's synchronization triggers for FTS tables are
        // dropped from the connection.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds, table by table, the TableInfo that the entities expect and compares it with the
      // TableInfo that read() loads from the open file. It returns at the first mismatch, so later
      // tables are not checked. The message names the table, the entity class, and both the
      // expected and found descriptions. The expectations must mirror createAllTables exactly,
      // including types, nullability, default text, foreign-key actions and index columns.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column takes the name, declared type, not-null flag, primary-key position (1 for the
        // single key column, 0 otherwise), default value as SQL text or null, and an origin
        // marker. The map is keyed by column name, and Map equality ignores insertion order, so
        // only the set of entries matters.
        val _columnsRubros: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRubros.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRubros.put("nombre", Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRubros.put("busqueda", Column("busqueda", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRubros.put("activo", Column("activo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRubros.put("creado_en", Column("creado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRubros.put("actualizado_en", Column("actualizado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // An empty foreign-key set is an expectation too: a file whose rubros table had a foreign
        // key would fail the comparison.
        val _foreignKeysRubros: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRubros: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index takes the name, the unique flag, the column list and one sort order per column.
        // The unique flag must agree with the CREATE statement, so dropping UNIQUE from the DDL
        // alone would fail here.
        _indicesRubros.add(Index("index_rubros_nombre", true, listOf("nombre"), listOf("ASC")))
        _indicesRubros.add(Index("index_rubros_busqueda", false, listOf("busqueda"), listOf("ASC")))
        val _infoRubros: TableInfo = TableInfo("rubros", _columnsRubros, _foreignKeysRubros, _indicesRubros)
        // Loads the columns, foreign keys and indexes that the open file actually has for rubros.
        val _existingRubros: TableInfo = read(connection, "rubros")
        // TableInfo equality covers the table name, the column map, the foreign keys and the
        // indexes, so a difference in any one of them produces a failure result.
        if (!_infoRubros.equals(_existingRubros)) {
          // The failure text is two trimMargin blocks around the string forms of the expected and
          // found TableInfo. trimMargin strips each line's leading whitespace and bar, so the
          // message lines start at column zero.
          return ValidationResult(false, """
              |rubros(ar.com.beltafen.go.data.db.entity.Rubro).
              | Expected:
              |""".trimMargin() + _infoRubros + """
              |
              | Found:
              |""".trimMargin() + _existingRubros)
        }
        // Same shape as the rubros check, apart from the table and index names. The two tables
        // stay identical only as long as both DDL strings and both blocks are edited together.
        val _columnsMarcas: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMarcas.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarcas.put("nombre", Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarcas.put("busqueda", Column("busqueda", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarcas.put("activo", Column("activo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarcas.put("creado_en", Column("creado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMarcas.put("actualizado_en", Column("actualizado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMarcas: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMarcas: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMarcas.add(Index("index_marcas_nombre", true, listOf("nombre"), listOf("ASC")))
        _indicesMarcas.add(Index("index_marcas_busqueda", false, listOf("busqueda"), listOf("ASC")))
        val _infoMarcas: TableInfo = TableInfo("marcas", _columnsMarcas, _foreignKeysMarcas, _indicesMarcas)
        val _existingMarcas: TableInfo = read(connection, "marcas")
        if (!_infoMarcas.equals(_existingMarcas)) {
          return ValidationResult(false, """
              |marcas(ar.com.beltafen.go.data.db.entity.Marca).
              | Expected:
              |""".trimMargin() + _infoMarcas + """
              |
              | Found:
              |""".trimMargin() + _existingMarcas)
        }
        // Expects five columns, no foreign keys and a single unique index on nombre. es_principal
        // is expected as a not-null INTEGER with no default.
        val _columnsDepositos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDepositos.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositos.put("nombre", Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositos.put("es_principal", Column("es_principal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositos.put("activo", Column("activo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositos.put("creado_en", Column("creado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDepositos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDepositos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDepositos.add(Index("index_depositos_nombre", true, listOf("nombre"), listOf("ASC")))
        val _infoDepositos: TableInfo = TableInfo("depositos", _columnsDepositos, _foreignKeysDepositos, _indicesDepositos)
        val _existingDepositos: TableInfo = read(connection, "depositos")
        if (!_infoDepositos.equals(_existingDepositos)) {
          return ValidationResult(false, """
              |depositos(ar.com.beltafen.go.data.db.entity.Deposito).
              | Expected:
              |""".trimMargin() + _infoDepositos + """
              |
              | Found:
              |""".trimMargin() + _existingDepositos)
        }
        // articulos is the first table checked with foreign keys and column defaults, so its
        // expectation set is the largest before clientes.
        val _columnsArticulos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsArticulos.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("codigo", Column("codigo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("codigo_barras", Column("codigo_barras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("descripcion", Column("descripcion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("rubro_id", Column("rubro_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("marca_id", Column("marca_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("costo_cent", Column("costo_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("margen", Column("margen", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("precio_cent", Column("precio_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("stock", Column("stock", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("stock_minimo", Column("stock_minimo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("unidad", Column("unidad", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default is compared as the SQL text SQLite reports, quotes included. 'VEINTIUNO'
        // therefore appears here wrapped in single quotes, exactly as in the DEFAULT clause, and a
        // change to either side alone fails validation.
        _columnsArticulos.put("iva_tipo", Column("iva_tipo", "TEXT", true, 0, "'VEINTIUNO'", TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("activo", Column("activo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("busqueda", Column("busqueda", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("descripcion_busqueda", Column("descripcion_busqueda", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("creado_en", Column("creado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArticulos.put("actualizado_en", Column("actualizado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysArticulos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey takes the parent table, the ON DELETE action, the ON UPDATE action, the child
        // columns and the parent columns. The SET NULL action here must match the DDL clause word
        // for word.
        _foreignKeysArticulos.add(ForeignKey("rubros", "SET NULL", "NO ACTION", listOf("rubro_id"), listOf("id")))
        _foreignKeysArticulos.add(ForeignKey("marcas", "SET NULL", "NO ACTION", listOf("marca_id"), listOf("id")))
        val _indicesArticulos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesArticulos.add(Index("index_articulos_codigo", true, listOf("codigo"), listOf("ASC")))
        // The barcode index is expected to be unique even though the column is nullable, which
        // matches the CREATE UNIQUE INDEX statement.
        _indicesArticulos.add(Index("index_articulos_codigo_barras", true, listOf("codigo_barras"), listOf("ASC")))
        _indicesArticulos.add(Index("index_articulos_busqueda", false, listOf("busqueda"), listOf("ASC")))
        _indicesArticulos.add(Index("index_articulos_rubro_id", false, listOf("rubro_id"), listOf("ASC")))
        _indicesArticulos.add(Index("index_articulos_marca_id", false, listOf("marca_id"), listOf("ASC")))
        _indicesArticulos.add(Index("index_articulos_descripcion", false, listOf("descripcion"), listOf("ASC")))
        val _infoArticulos: TableInfo = TableInfo("articulos", _columnsArticulos, _foreignKeysArticulos, _indicesArticulos)
        val _existingArticulos: TableInfo = read(connection, "articulos")
        if (!_infoArticulos.equals(_existingArticulos)) {
          return ValidationResult(false, """
              |articulos(ar.com.beltafen.go.data.db.entity.Articulo).
              | Expected:
              |""".trimMargin() + _infoArticulos + """
              |
              | Found:
              |""".trimMargin() + _existingArticulos)
        }
        // No foreign keys are expected on clientes itself. Its links are checked from the child
        // side, in the ventas, cc_movimientos and recibos blocks.
        val _columnsClientes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsClientes.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("codigo", Column("codigo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("nombre", Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("documento", Column("documento", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("telefono", Column("telefono", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("direccion", Column("direccion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("observaciones", Column("observaciones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // condicion_iva must report its quoted default, matching the DEFAULT clause in the CREATE
        // statement.
        _columnsClientes.put("condicion_iva", Column("condicion_iva", "TEXT", true, 0, "'CONSUMIDOR_FINAL'", TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("saldo_cent", Column("saldo_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("es_consumidor_final", Column("es_consumidor_final", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("activo", Column("activo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("busqueda", Column("busqueda", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("creado_en", Column("creado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClientes.put("actualizado_en", Column("actualizado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysClientes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesClientes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesClientes.add(Index("index_clientes_codigo", true, listOf("codigo"), listOf("ASC")))
        _indicesClientes.add(Index("index_clientes_busqueda", false, listOf("busqueda"), listOf("ASC")))
        _indicesClientes.add(Index("index_clientes_nombre", false, listOf("nombre"), listOf("ASC")))
        val _infoClientes: TableInfo = TableInfo("clientes", _columnsClientes, _foreignKeysClientes, _indicesClientes)
        val _existingClientes: TableInfo = read(connection, "clientes")
        if (!_infoClientes.equals(_existingClientes)) {
          return ValidationResult(false, """
              |clientes(ar.com.beltafen.go.data.db.entity.Cliente).
              | Expected:
              |""".trimMargin() + _infoClientes + """
              |
              | Found:
              |""".trimMargin() + _existingClientes)
        }
        // The local variables are named MedioPagos, but the table name passed to TableInfo and
        // read() is medios_pago, and that string is what gets compared.
        val _columnsMedioPagos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMedioPagos.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedioPagos.put("nombre", Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedioPagos.put("tipo", Column("tipo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedioPagos.put("afecta_caja", Column("afecta_caja", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedioPagos.put("orden", Column("orden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedioPagos.put("activo", Column("activo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedioPagos.put("es_sistema", Column("es_sistema", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMedioPagos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMedioPagos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMedioPagos.add(Index("index_medios_pago_nombre", true, listOf("nombre"), listOf("ASC")))
        val _infoMedioPagos: TableInfo = TableInfo("medios_pago", _columnsMedioPagos, _foreignKeysMedioPagos, _indicesMedioPagos)
        val _existingMedioPagos: TableInfo = read(connection, "medios_pago")
        if (!_infoMedioPagos.equals(_existingMedioPagos)) {
          return ValidationResult(false, """
              |medios_pago(ar.com.beltafen.go.data.db.entity.MedioPago).
              | Expected:
              |""".trimMargin() + _infoMedioPagos + """
              |
              | Found:
              |""".trimMargin() + _existingMedioPagos)
        }
        // caja_id, observaciones and anulada_en are expected to be nullable. A file where any of
        // them was created NOT NULL fails the comparison.
        val _columnsVentas: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVentas.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("numero", Column("numero", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("fecha", Column("fecha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("dia", Column("dia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("cliente_id", Column("cliente_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("cliente_nombre", Column("cliente_nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("total_cent", Column("total_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("costo_cent", Column("costo_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("cantidad_items", Column("cantidad_items", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("caja_id", Column("caja_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("estado", Column("estado", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("observaciones", Column("observaciones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("anulada_en", Column("anulada_en", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentas.put("creado_en", Column("creado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVentas: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // RESTRICT for cliente_id must be reported by the file exactly as declared, or validation
        // fails even though the column is correct.
        _foreignKeysVentas.add(ForeignKey("clientes", "RESTRICT", "NO ACTION", listOf("cliente_id"), listOf("id")))
        val _indicesVentas: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVentas.add(Index("index_ventas_numero", true, listOf("numero"), listOf("ASC")))
        _indicesVentas.add(Index("index_ventas_cliente_id", false, listOf("cliente_id"), listOf("ASC")))
        _indicesVentas.add(Index("index_ventas_dia", false, listOf("dia"), listOf("ASC")))
        _indicesVentas.add(Index("index_ventas_fecha", false, listOf("fecha"), listOf("ASC")))
        _indicesVentas.add(Index("index_ventas_caja_id", false, listOf("caja_id"), listOf("ASC")))
        val _infoVentas: TableInfo = TableInfo("ventas", _columnsVentas, _foreignKeysVentas, _indicesVentas)
        val _existingVentas: TableInfo = read(connection, "ventas")
        if (!_infoVentas.equals(_existingVentas)) {
          return ValidationResult(false, """
              |ventas(ar.com.beltafen.go.data.db.entity.Venta).
              | Expected:
              |""".trimMargin() + _infoVentas + """
              |
              | Found:
              |""".trimMargin() + _existingVentas)
        }
        // For the composite index below, the column list order matters: venta_id comes before
        // nro_renglon. The orders list needs one ASC entry per column.
        val _columnsVentaItems: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVentaItems.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("venta_id", Column("venta_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("nro_renglon", Column("nro_renglon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("articulo_id", Column("articulo_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("codigo", Column("codigo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("descripcion", Column("descripcion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("cantidad", Column("cantidad", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("precio_unit_cent", Column("precio_unit_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("costo_unit_cent", Column("costo_unit_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("importe_cent", Column("importe_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaItems.put("iva_tipo", Column("iva_tipo", "TEXT", true, 0, "'VEINTIUNO'", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVentaItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysVentaItems.add(ForeignKey("ventas", "CASCADE", "NO ACTION", listOf("venta_id"), listOf("id")))
        val _indicesVentaItems: MutableSet<TableInfo.Index> = mutableSetOf()
        // Two columns in, two orders in. An index created in the file with the columns swapped
        // would not match this expectation.
        _indicesVentaItems.add(Index("index_venta_items_venta_id_nro_renglon", true, listOf("venta_id", "nro_renglon"), listOf("ASC", "ASC")))
        _indicesVentaItems.add(Index("index_venta_items_articulo_id", false, listOf("articulo_id"), listOf("ASC")))
        val _infoVentaItems: TableInfo = TableInfo("venta_items", _columnsVentaItems, _foreignKeysVentaItems, _indicesVentaItems)
        val _existingVentaItems: TableInfo = read(connection, "venta_items")
        if (!_infoVentaItems.equals(_existingVentaItems)) {
          return ValidationResult(false, """
              |venta_items(ar.com.beltafen.go.data.db.entity.VentaItem).
              | Expected:
              |""".trimMargin() + _infoVentaItems + """
              |
              | Found:
              |""".trimMargin() + _existingVentaItems)
        }
        // Expects one cascading foreign key to ventas and two non-unique indexes. medio_pago_id
        // appears only among the indexes, not among the foreign keys.
        val _columnsVentaPagos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVentaPagos.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaPagos.put("venta_id", Column("venta_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaPagos.put("medio_pago_id", Column("medio_pago_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaPagos.put("medio_nombre", Column("medio_nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaPagos.put("importe_cent", Column("importe_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaPagos.put("referencia", Column("referencia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVentaPagos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysVentaPagos.add(ForeignKey("ventas", "CASCADE", "NO ACTION", listOf("venta_id"), listOf("id")))
        val _indicesVentaPagos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVentaPagos.add(Index("index_venta_pagos_venta_id", false, listOf("venta_id"), listOf("ASC")))
        _indicesVentaPagos.add(Index("index_venta_pagos_medio_pago_id", false, listOf("medio_pago_id"), listOf("ASC")))
        val _infoVentaPagos: TableInfo = TableInfo("venta_pagos", _columnsVentaPagos, _foreignKeysVentaPagos, _indicesVentaPagos)
        val _existingVentaPagos: TableInfo = read(connection, "venta_pagos")
        if (!_infoVentaPagos.equals(_existingVentaPagos)) {
          return ValidationResult(false, """
              |venta_pagos(ar.com.beltafen.go.data.db.entity.VentaPago).
              | Expected:
              |""".trimMargin() + _infoVentaPagos + """
              |
              | Found:
              |""".trimMargin() + _existingVentaPagos)
        }
        // Expects no foreign keys on cajas. The three saldo and closing columns other than
        // saldo_inicial_cent are expected to be nullable.
        val _columnsCajas: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCajas.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajas.put("numero", Column("numero", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajas.put("fecha_apertura", Column("fecha_apertura", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajas.put("dia_apertura", Column("dia_apertura", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajas.put("fecha_cierre", Column("fecha_cierre", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajas.put("saldo_inicial_cent", Column("saldo_inicial_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajas.put("saldo_contado_cent", Column("saldo_contado_cent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajas.put("saldo_teorico_cent", Column("saldo_teorico_cent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajas.put("estado", Column("estado", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajas.put("observaciones", Column("observaciones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCajas: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCajas: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCajas.add(Index("index_cajas_numero", true, listOf("numero"), listOf("ASC")))
        _indicesCajas.add(Index("index_cajas_estado", false, listOf("estado"), listOf("ASC")))
        // The day-of-opening index is the third index in the set. Set equality ignores order, so
        // only its content matters.
        _indicesCajas.add(Index("index_cajas_dia_apertura", false, listOf("dia_apertura"),
            listOf("ASC")))
        val _infoCajas: TableInfo = TableInfo("cajas", _columnsCajas, _foreignKeysCajas, _indicesCajas)
        val _existingCajas: TableInfo = read(connection, "cajas")
        if (!_infoCajas.equals(_existingCajas)) {
          return ValidationResult(false, """
              |cajas(ar.com.beltafen.go.data.db.entity.Caja).
              | Expected:
              |""".trimMargin() + _infoCajas + """
              |
              | Found:
              |""".trimMargin() + _existingCajas)
        }
        // Expects a single cascading foreign key to cajas and four plain indexes, one of them on
        // medio_pago_id.
        val _columnsCajaMovimientos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCajaMovimientos.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("caja_id", Column("caja_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("fecha", Column("fecha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("dia", Column("dia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("tipo", Column("tipo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("concepto", Column("concepto", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("medio_pago_id", Column("medio_pago_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("medio_nombre", Column("medio_nombre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("importe_cent", Column("importe_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("comprobante_tipo", Column("comprobante_tipo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("comprobante_numero", Column("comprobante_numero", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("referencia_id", Column("referencia_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCajaMovimientos.put("observaciones", Column("observaciones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCajaMovimientos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysCajaMovimientos.add(ForeignKey("cajas", "CASCADE", "NO ACTION", listOf("caja_id"), listOf("id")))
        val _indicesCajaMovimientos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCajaMovimientos.add(Index("index_caja_movimientos_caja_id", false, listOf("caja_id"), listOf("ASC")))
        _indicesCajaMovimientos.add(Index("index_caja_movimientos_fecha", false, listOf("fecha"), listOf("ASC")))
        _indicesCajaMovimientos.add(Index("index_caja_movimientos_dia", false, listOf("dia"), listOf("ASC")))
        _indicesCajaMovimientos.add(Index("index_caja_movimientos_medio_pago_id", false, listOf("medio_pago_id"), listOf("ASC")))
        val _infoCajaMovimientos: TableInfo = TableInfo("caja_movimientos", _columnsCajaMovimientos, _foreignKeysCajaMovimientos, _indicesCajaMovimientos)
        val _existingCajaMovimientos: TableInfo = read(connection, "caja_movimientos")
        if (!_infoCajaMovimientos.equals(_existingCajaMovimientos)) {
          return ValidationResult(false, """
              |caja_movimientos(ar.com.beltafen.go.data.db.entity.CajaMovimiento).
              | Expected:
              |""".trimMargin() + _infoCajaMovimientos + """
              |
              | Found:
              |""".trimMargin() + _existingCajaMovimientos)
        }
        // The CASCADE action expected here contrasts with the RESTRICT actions expected for ventas
        // and recibos on the same parent table.
        val _columnsCcMovimientos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCcMovimientos.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("cliente_id", Column("cliente_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("fecha", Column("fecha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("dia", Column("dia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("tipo", Column("tipo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("comprobante_tipo", Column("comprobante_tipo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("comprobante_numero", Column("comprobante_numero", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("concepto", Column("concepto", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("debe_cent", Column("debe_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("haber_cent", Column("haber_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("saldo_cent", Column("saldo_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("referencia_id", Column("referencia_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCcMovimientos.put("creado_en", Column("creado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCcMovimientos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // If the file reported a different delete action for this key, validation would fail even
        // though the columns match.
        _foreignKeysCcMovimientos.add(ForeignKey("clientes", "CASCADE", "NO ACTION", listOf("cliente_id"), listOf("id")))
        val _indicesCcMovimientos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCcMovimientos.add(Index("index_cc_movimientos_cliente_id", false, listOf("cliente_id"), listOf("ASC")))
        _indicesCcMovimientos.add(Index("index_cc_movimientos_fecha", false, listOf("fecha"), listOf("ASC")))
        _indicesCcMovimientos.add(Index("index_cc_movimientos_dia", false, listOf("dia"), listOf("ASC")))
        val _infoCcMovimientos: TableInfo = TableInfo("cc_movimientos", _columnsCcMovimientos, _foreignKeysCcMovimientos, _indicesCcMovimientos)
        val _existingCcMovimientos: TableInfo = read(connection, "cc_movimientos")
        if (!_infoCcMovimientos.equals(_existingCcMovimientos)) {
          return ValidationResult(false, """
              |cc_movimientos(ar.com.beltafen.go.data.db.entity.CcMovimiento).
              | Expected:
              |""".trimMargin() + _infoCcMovimientos + """
              |
              | Found:
              |""".trimMargin() + _existingCcMovimientos)
        }
        // Expects RESTRICT on cliente_id, a unique numero index and three plain indexes, on
        // cliente_id, fecha and dia.
        val _columnsRecibos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRecibos.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("numero", Column("numero", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("fecha", Column("fecha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("dia", Column("dia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("cliente_id", Column("cliente_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("cliente_nombre", Column("cliente_nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("importe_cent", Column("importe_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("saldo_anterior_cent", Column("saldo_anterior_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("saldo_posterior_cent", Column("saldo_posterior_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("caja_id", Column("caja_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("observaciones", Column("observaciones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("estado", Column("estado", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecibos.put("creado_en", Column("creado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecibos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysRecibos.add(ForeignKey("clientes", "RESTRICT", "NO ACTION", listOf("cliente_id"), listOf("id")))
        val _indicesRecibos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRecibos.add(Index("index_recibos_numero", true, listOf("numero"), listOf("ASC")))
        _indicesRecibos.add(Index("index_recibos_cliente_id", false, listOf("cliente_id"), listOf("ASC")))
        _indicesRecibos.add(Index("index_recibos_fecha", false, listOf("fecha"), listOf("ASC")))
        _indicesRecibos.add(Index("index_recibos_dia", false, listOf("dia"), listOf("ASC")))
        val _infoRecibos: TableInfo = TableInfo("recibos", _columnsRecibos, _foreignKeysRecibos, _indicesRecibos)
        val _existingRecibos: TableInfo = read(connection, "recibos")
        if (!_infoRecibos.equals(_existingRecibos)) {
          return ValidationResult(false, """
              |recibos(ar.com.beltafen.go.data.db.entity.Recibo).
              | Expected:
              |""".trimMargin() + _infoRecibos + """
              |
              | Found:
              |""".trimMargin() + _existingRecibos)
        }
        // Expects recibo_pagos to mirror venta_pagos apart from the parent table and column name.
        val _columnsReciboPagos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsReciboPagos.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReciboPagos.put("recibo_id", Column("recibo_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReciboPagos.put("medio_pago_id", Column("medio_pago_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReciboPagos.put("medio_nombre", Column("medio_nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReciboPagos.put("importe_cent", Column("importe_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReciboPagos.put("referencia", Column("referencia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReciboPagos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysReciboPagos.add(ForeignKey("recibos", "CASCADE", "NO ACTION", listOf("recibo_id"), listOf("id")))
        val _indicesReciboPagos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesReciboPagos.add(Index("index_recibo_pagos_recibo_id", false, listOf("recibo_id"), listOf("ASC")))
        _indicesReciboPagos.add(Index("index_recibo_pagos_medio_pago_id", false, listOf("medio_pago_id"), listOf("ASC")))
        val _infoReciboPagos: TableInfo = TableInfo("recibo_pagos", _columnsReciboPagos, _foreignKeysReciboPagos, _indicesReciboPagos)
        val _existingReciboPagos: TableInfo = read(connection, "recibo_pagos")
        if (!_infoReciboPagos.equals(_existingReciboPagos)) {
          return ValidationResult(false, """
              |recibo_pagos(ar.com.beltafen.go.data.db.entity.ReciboPago).
              | Expected:
              |""".trimMargin() + _infoReciboPagos + """
              |
              | Found:
              |""".trimMargin() + _existingReciboPagos)
        }
        // Exactly one foreign key is expected, to articulos. deposito_id is checked only as an
        // index, so a foreign key added on it in the file would fail the comparison.
        val _columnsStockMovimientos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsStockMovimientos.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("articulo_id", Column("articulo_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("deposito_id", Column("deposito_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("fecha", Column("fecha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("dia", Column("dia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("tipo", Column("tipo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("cantidad", Column("cantidad", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("stock_anterior", Column("stock_anterior", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("stock_posterior", Column("stock_posterior", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("comprobante_tipo", Column("comprobante_tipo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("comprobante_numero", Column("comprobante_numero", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("referencia_id", Column("referencia_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMovimientos.put("observacion", Column("observacion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStockMovimientos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysStockMovimientos.add(ForeignKey("articulos", "CASCADE", "NO ACTION", listOf("articulo_id"), listOf("id")))
        val _indicesStockMovimientos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesStockMovimientos.add(Index("index_stock_movimientos_articulo_id", false, listOf("articulo_id"), listOf("ASC")))
        _indicesStockMovimientos.add(Index("index_stock_movimientos_fecha", false, listOf("fecha"), listOf("ASC")))
        _indicesStockMovimientos.add(Index("index_stock_movimientos_dia", false, listOf("dia"), listOf("ASC")))
        _indicesStockMovimientos.add(Index("index_stock_movimientos_tipo", false, listOf("tipo"), listOf("ASC")))
        _indicesStockMovimientos.add(Index("index_stock_movimientos_deposito_id", false, listOf("deposito_id"), listOf("ASC")))
        val _infoStockMovimientos: TableInfo = TableInfo("stock_movimientos", _columnsStockMovimientos, _foreignKeysStockMovimientos, _indicesStockMovimientos)
        val _existingStockMovimientos: TableInfo = read(connection, "stock_movimientos")
        if (!_infoStockMovimientos.equals(_existingStockMovimientos)) {
          return ValidationResult(false, """
              |stock_movimientos(ar.com.beltafen.go.data.db.entity.StockMovimiento).
              | Expected:
              |""".trimMargin() + _infoStockMovimientos + """
              |
              | Found:
              |""".trimMargin() + _existingStockMovimientos)
        }
        // Expects transferencias to have no foreign keys, a unique numero index and a fecha index.
        val _columnsTransferencias: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTransferencias.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("numero", Column("numero", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("fecha", Column("fecha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("dia", Column("dia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("deposito_origen_id", Column("deposito_origen_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("deposito_destino_id", Column("deposito_destino_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("origen_nombre", Column("origen_nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("destino_nombre", Column("destino_nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("cantidad_items", Column("cantidad_items", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("observaciones", Column("observaciones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferencias.put("estado", Column("estado", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTransferencias: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTransferencias: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTransferencias.add(Index("index_transferencias_numero", true, listOf("numero"), listOf("ASC")))
        _indicesTransferencias.add(Index("index_transferencias_fecha", false, listOf("fecha"), listOf("ASC")))
        val _infoTransferencias: TableInfo = TableInfo("transferencias", _columnsTransferencias, _foreignKeysTransferencias, _indicesTransferencias)
        val _existingTransferencias: TableInfo = read(connection, "transferencias")
        if (!_infoTransferencias.equals(_existingTransferencias)) {
          return ValidationResult(false, """
              |transferencias(ar.com.beltafen.go.data.db.entity.Transferencia).
              | Expected:
              |""".trimMargin() + _infoTransferencias + """
              |
              | Found:
              |""".trimMargin() + _existingTransferencias)
        }
        // Expects one cascading foreign key to transferencias and indexes on both id columns.
        val _columnsTransferenciaItems: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTransferenciaItems.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferenciaItems.put("transferencia_id", Column("transferencia_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferenciaItems.put("articulo_id", Column("articulo_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferenciaItems.put("codigo", Column("codigo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferenciaItems.put("descripcion", Column("descripcion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransferenciaItems.put("cantidad", Column("cantidad", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTransferenciaItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTransferenciaItems.add(ForeignKey("transferencias", "CASCADE", "NO ACTION", listOf("transferencia_id"), listOf("id")))
        val _indicesTransferenciaItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTransferenciaItems.add(Index("index_transferencia_items_transferencia_id", false, listOf("transferencia_id"), listOf("ASC")))
        _indicesTransferenciaItems.add(Index("index_transferencia_items_articulo_id", false, listOf("articulo_id"), listOf("ASC")))
        val _infoTransferenciaItems: TableInfo = TableInfo("transferencia_items", _columnsTransferenciaItems, _foreignKeysTransferenciaItems, _indicesTransferenciaItems)
        val _existingTransferenciaItems: TableInfo = read(connection, "transferencia_items")
        if (!_infoTransferenciaItems.equals(_existingTransferenciaItems)) {
          return ValidationResult(false, """
              |transferencia_items(ar.com.beltafen.go.data.db.entity.TransferenciaItem).
              | Expected:
              |""".trimMargin() + _infoTransferenciaItems + """
              |
              | Found:
              |""".trimMargin() + _existingTransferenciaItems)
        }
        // clave is the whole primary key (position 1), and no id column or declared indexes are
        // expected.
        val _columnsConfiguracion: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsConfiguracion.put("clave", Column("clave", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfiguracion.put("valor", Column("valor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysConfiguracion: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConfiguracion: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoConfiguracion: TableInfo = TableInfo("configuracion", _columnsConfiguracion, _foreignKeysConfiguracion, _indicesConfiguracion)
        val _existingConfiguracion: TableInfo = read(connection, "configuracion")
        if (!_infoConfiguracion.equals(_existingConfiguracion)) {
          return ValidationResult(false, """
              |configuracion(ar.com.beltafen.go.data.db.entity.Configuracion).
              | Expected:
              |""".trimMargin() + _infoConfiguracion + """
              |
              | Found:
              |""".trimMargin() + _existingConfiguracion)
        }
        // Same keying as configuracion. punto_venta is expected as TEXT here, unlike the INTEGER
        // punto_venta of comprobantes_fiscales.
        val _columnsNumeradores: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsNumeradores.put("clave", Column("clave", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNumeradores.put("punto_venta", Column("punto_venta", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNumeradores.put("proximo", Column("proximo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNumeradores: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNumeradores: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNumeradores: TableInfo = TableInfo("numeradores", _columnsNumeradores, _foreignKeysNumeradores, _indicesNumeradores)
        val _existingNumeradores: TableInfo = read(connection, "numeradores")
        if (!_infoNumeradores.equals(_existingNumeradores)) {
          return ValidationResult(false, """
              |numeradores(ar.com.beltafen.go.data.db.entity.Numerador).
              | Expected:
              |""".trimMargin() + _infoNumeradores + """
              |
              | Found:
              |""".trimMargin() + _existingNumeradores)
        }
        // The largest table checked. Nullable columns are venta_id, cae_vencimiento, cliente_id,
        // the three asociado columns, motivo and mensajes_arca; every other column must be NOT
        // NULL in the file.
        val _columnsComprobantesFiscales: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsComprobantesFiscales.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("venta_id", Column("venta_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("tipo_codigo", Column("tipo_codigo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("tipo_nombre", Column("tipo_nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("punto_venta", Column("punto_venta", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("numero", Column("numero", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("numero_visible", Column("numero_visible", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("fecha", Column("fecha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("dia", Column("dia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("ambiente", Column("ambiente", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("cae", Column("cae", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("cae_vencimiento", Column("cae_vencimiento", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("cuit_emisor", Column("cuit_emisor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("cliente_id", Column("cliente_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("cliente_nombre", Column("cliente_nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("doc_tipo", Column("doc_tipo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("doc_nro", Column("doc_nro", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("condicion_iva_receptor", Column("condicion_iva_receptor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("total_cent", Column("total_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("no_gravado_cent", Column("no_gravado_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("neto_cent", Column("neto_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("exento_cent", Column("exento_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("iva_cent", Column("iva_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("asociado_id", Column("asociado_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("asociado_tipo", Column("asociado_tipo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("asociado_numero", Column("asociado_numero", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("motivo", Column("motivo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("mensajes_arca", Column("mensajes_arca", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobantesFiscales.put("creado_en", Column("creado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComprobantesFiscales: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // SET NULL here keeps fiscal vouchers when their sale is deleted. The file must report the
        // same action for the check to pass.
        _foreignKeysComprobantesFiscales.add(ForeignKey("ventas", "SET NULL", "NO ACTION", listOf("venta_id"), listOf("id")))
        val _indicesComprobantesFiscales: MutableSet<TableInfo.Index> = mutableSetOf()
        // Four columns with four ASC orders, in the same order as the CREATE UNIQUE INDEX
        // statement.
        _indicesComprobantesFiscales.add(Index("index_comprobantes_fiscales_ambiente_tipo_codigo_punto_venta_numero", true, listOf("ambiente", "tipo_codigo", "punto_venta", "numero"), listOf("ASC", "ASC", "ASC", "ASC")))
        _indicesComprobantesFiscales.add(Index("index_comprobantes_fiscales_venta_id", false, listOf("venta_id"), listOf("ASC")))
        _indicesComprobantesFiscales.add(Index("index_comprobantes_fiscales_cliente_id", false, listOf("cliente_id"), listOf("ASC")))
        _indicesComprobantesFiscales.add(Index("index_comprobantes_fiscales_dia", false, listOf("dia"), listOf("ASC")))
        _indicesComprobantesFiscales.add(Index("index_comprobantes_fiscales_fecha", false, listOf("fecha"), listOf("ASC")))
        _indicesComprobantesFiscales.add(Index("index_comprobantes_fiscales_asociado_id", false, listOf("asociado_id"), listOf("ASC")))
        val _infoComprobantesFiscales: TableInfo = TableInfo("comprobantes_fiscales", _columnsComprobantesFiscales, _foreignKeysComprobantesFiscales, _indicesComprobantesFiscales)
        val _existingComprobantesFiscales: TableInfo = read(connection, "comprobantes_fiscales")
        if (!_infoComprobantesFiscales.equals(_existingComprobantesFiscales)) {
          return ValidationResult(false, """
              |comprobantes_fiscales(ar.com.beltafen.go.data.db.entity.ComprobanteFiscal).
              | Expected:
              |""".trimMargin() + _infoComprobantesFiscales + """
              |
              | Found:
              |""".trimMargin() + _existingComprobantesFiscales)
        }
        // Expects one cascading foreign key to comprobantes_fiscales and a single non-unique index
        // on comprobante_id.
        val _columnsComprobanteFiscalIva: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsComprobanteFiscalIva.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobanteFiscalIva.put("comprobante_id", Column("comprobante_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobanteFiscalIva.put("codigo_alicuota", Column("codigo_alicuota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobanteFiscalIva.put("porcentaje", Column("porcentaje", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobanteFiscalIva.put("base_cent", Column("base_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComprobanteFiscalIva.put("iva_cent", Column("iva_cent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComprobanteFiscalIva: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysComprobanteFiscalIva.add(ForeignKey("comprobantes_fiscales", "CASCADE", "NO ACTION", listOf("comprobante_id"), listOf("id")))
        val _indicesComprobanteFiscalIva: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesComprobanteFiscalIva.add(Index("index_comprobante_fiscal_iva_comprobante_id", false, listOf("comprobante_id"), listOf("ASC")))
        val _infoComprobanteFiscalIva: TableInfo = TableInfo("comprobante_fiscal_iva", _columnsComprobanteFiscalIva, _foreignKeysComprobanteFiscalIva, _indicesComprobanteFiscalIva)
        val _existingComprobanteFiscalIva: TableInfo = read(connection, "comprobante_fiscal_iva")
        if (!_infoComprobanteFiscalIva.equals(_existingComprobanteFiscalIva)) {
          return ValidationResult(false, """
              |comprobante_fiscal_iva(ar.com.beltafen.go.data.db.entity.ComprobanteFiscalIva).
              | Expected:
              |""".trimMargin() + _infoComprobanteFiscalIva + """
              |
              | Found:
              |""".trimMargin() + _existingComprobanteFiscalIva)
        }
        // costo_cent, margen and precio_cent are expected to be nullable, unlike the NOT NULL
        // columns of the same names in articulos.
        val _columnsReposicionItems: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsReposicionItems.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReposicionItems.put("articulo_id", Column("articulo_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReposicionItems.put("modo_stock", Column("modo_stock", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReposicionItems.put("cantidad", Column("cantidad", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReposicionItems.put("costo_cent", Column("costo_cent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReposicionItems.put("margen", Column("margen", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReposicionItems.put("precio_cent", Column("precio_cent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReposicionItems.put("agregado_en", Column("agregado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReposicionItems.put("actualizado_en", Column("actualizado_en", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReposicionItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysReposicionItems.add(ForeignKey("articulos", "CASCADE", "NO ACTION", listOf("articulo_id"), listOf("id")))
        val _indicesReposicionItems: MutableSet<TableInfo.Index> = mutableSetOf()
        // The unique flag on articulo_id enforces one row per article. If the file had a plain
        // index instead, validation would fail.
        _indicesReposicionItems.add(Index("index_reposicion_items_articulo_id", true, listOf("articulo_id"), listOf("ASC")))
        _indicesReposicionItems.add(Index("index_reposicion_items_agregado_en", false, listOf("agregado_en"), listOf("ASC")))
        val _infoReposicionItems: TableInfo = TableInfo("reposicion_items", _columnsReposicionItems, _foreignKeysReposicionItems, _indicesReposicionItems)
        val _existingReposicionItems: TableInfo = read(connection, "reposicion_items")
        if (!_infoReposicionItems.equals(_existingReposicionItems)) {
          return ValidationResult(false, """
              |reposicion_items(ar.com.beltafen.go.data.db.entity.ReposicionItem).
              | Expected:
              |""".trimMargin() + _infoReposicionItems + """
              |
              | Found:
              |""".trimMargin() + _existingReposicionItems)
        }
        // Reached only when every table above matched its expectation.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No shadow tables and no views are registered, so the tracker watches only the plain tables
   * listed. A table left out of the list would not notify observers when it is written to.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "rubros", "marcas", "depositos", "articulos", "clientes", "medios_pago", "ventas", "venta_items", "venta_pagos", "cajas", "caja_movimientos", "cc_movimientos", "recibos", "recibo_pagos", "stock_movimientos", "transferencias", "transferencia_items", "configuracion", "numeradores", "comprobantes_fiscales", "comprobante_fiscal_iva", "reposicion_items")
  }

  /**
   * Deletes the rows of the listed tables and keeps the tables themselves. The true flag tells the
   * base class that these tables use foreign keys. The list matches createAllTables and
   * dropAllTables.
   */
  public override fun clearAllTables() {
    super.performClear(true, "rubros", "marcas", "depositos", "articulos", "clientes", "medios_pago", "ventas", "venta_items", "venta_pagos", "cajas", "caja_movimientos", "cc_movimientos", "recibos", "recibo_pagos", "stock_movimientos", "transferencias", "transferencia_items", "configuracion", "numeradores", "comprobantes_fiscales", "comprobante_fiscal_iva", "reposicion_items")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, keyed by
   * the DAO's KClass. Room checks this against the converters given to the builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(RubroDao::class, RubroDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MarcaDao::class, MarcaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ArticuloDao::class, ArticuloDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ClienteDao::class, ClienteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MedioPagoDao::class, MedioPagoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DepositoDao::class, DepositoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VentaDao::class, VentaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CajaDao::class, CajaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CuentaCorrienteDao::class, CuentaCorrienteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StockDao::class, StockDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ConfigDao::class, ConfigDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NumeradorDao::class, NumeradorDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReporteDao::class, ReporteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReposicionDao::class, ReposicionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExportacionDao::class, ExportacionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FiscalDao::class, FiscalDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MantenimientoDao::class, MantenimientoDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The empty set means this database declares no auto-migration specs.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no migrations, so this class itself contributes no path between schema versions.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every accessor below returns the value of its lazy field, so repeated calls share one DAO
   * instance for the life of this database object.
   */
  public override fun rubroDao(): RubroDao = _rubroDao.value

  public override fun marcaDao(): MarcaDao = _marcaDao.value

  public override fun articuloDao(): ArticuloDao = _articuloDao.value

  public override fun clienteDao(): ClienteDao = _clienteDao.value

  public override fun medioPagoDao(): MedioPagoDao = _medioPagoDao.value

  public override fun depositoDao(): DepositoDao = _depositoDao.value

  public override fun ventaDao(): VentaDao = _ventaDao.value

  public override fun cajaDao(): CajaDao = _cajaDao.value

  public override fun cuentaCorrienteDao(): CuentaCorrienteDao = _cuentaCorrienteDao.value

  public override fun stockDao(): StockDao = _stockDao.value

  public override fun configDao(): ConfigDao = _configDao.value

  public override fun numeradorDao(): NumeradorDao = _numeradorDao.value

  public override fun reporteDao(): ReporteDao = _reporteDao.value

  public override fun reposicionDao(): ReposicionDao = _reposicionDao.value

  public override fun exportacionDao(): ExportacionDao = _exportacionDao.value

  public override fun fiscalDao(): FiscalDao = _fiscalDao.value

  /**
   * Last accessor. It follows the same lazy, single-instance rule as the others.
   */
  public override fun mantenimientoDao(): MantenimientoDao = _mantenimientoDao.value
}
