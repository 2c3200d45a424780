/*
 * Implements the export queries for a Room database, turning sales, sale lines, articles, stock,
 * cash, account and client rows into flat data objects. Each method builds a fixed SQL string,
 * prepares it on a connection from `performBlocking`, binds its arguments by position, steps
 * through the rows and maps each one to a result object, then closes the statement in `finally`.
 * Every query ends in `LIMIT ? OFFSET ?`, so callers read large tables page by page by raising
 * `salto` by `limite` until a short or empty page comes back. The only shared state is the
 * database handle. Calls need no particular order.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.ArticuloExportable
import ar.com.beltafen.go.data.db.CajaExportable
import ar.com.beltafen.go.data.db.ClienteExportable
import ar.com.beltafen.go.data.db.CuentaExportable
import ar.com.beltafen.go.data.db.RenglonVentaExportable
import ar.com.beltafen.go.data.db.StockExportable
import ar.com.beltafen.go.data.db.VentaExportable
import ar.com.beltafen.go.data.db.entity.Articulo
import kotlin.reflect.KClass

@Suppress(
  "NAME_SHADOWING",
  "UNCHECKED_CAST",
  "LocalVariableName",
  "REDUNDANT_PROJECTION",
  "REMOVAL"
)
/**
 * Holds only the database handle. Each call prepares and closes its own statement, so nothing
 * carries over from one call to the next.
 */
public class ExportacionDao_Impl(
  __db: RoomDatabase,
) : ExportacionDao {
  /**
   * Set once in `init` from the constructor argument and passed to every `performBlocking` call
   * below.
   */
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * Returns one page of sales whose `dia` lies between `desde` and `hasta`, both ends included,
   * oldest `fecha` first. For example, `limite` 500 and `salto` 1000 skip the first 1000 matching
   * sales and return at most the next 500.
   */
  public override fun ventas(
    desde: String,
    hasta: String,
    limite: Int,
    salto: Int,
  ): List<VentaExportable> {
    // `trimMargin` strips everything up to each `|` and drops the blank first and last lines. The
    // correlated subquery joins the payment method names of each sale with " + ", so two payments
    // give a single string such as "A + B". `GROUP_CONCAT` yields NULL for a sale with no payment
    // rows, which is why `medios` is nullable.
    val _sql: String = """
        |
        |        SELECT v.numero, v.fecha, v.cliente_nombre, v.cantidad_items,
        |               v.total_cent, v.costo_cent, v.estado, v.observaciones,
        |               (SELECT GROUP_CONCAT(p.medio_nombre, ' + ')
        |                  FROM venta_pagos p WHERE p.venta_id = v.id) AS medios
        |        FROM ventas v
        |        WHERE v.dia BETWEEN ? AND ?
        |        ORDER BY v.fecha
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    // The arguments mark the work as read-only and not wrapped in a transaction. Each page is
    // therefore a separate read, and rows written between two calls can shift what later pages
    // contain.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite placeholders are numbered from 1 in the order they appear in the SQL. Here 1 and
        // 2 are the `dia` range and 3 and 4 are the limit and offset.
        _stmt.bindText(_argIndex, desde)
        _argIndex = 2
        _stmt.bindText(_argIndex, hasta)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, salto.toLong())
        // Column getters below use 0-based positions that match the SELECT list. Reordering or
        // adding a selected column means updating every index after it.
        val _result: MutableList<VentaExportable> = mutableListOf()
        while (_stmt.step()) {
          val _item: VentaExportable
          val _tmpNumero: String
          _tmpNumero = _stmt.getText(0)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(1)
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(2)
          val _tmpCantidadItems: Int
          // The count is read as a 64-bit value and narrowed with `toInt`, which keeps only the
          // low 32 bits.
          _tmpCantidadItems = _stmt.getLong(3).toInt()
          val _tmpTotalCent: Long
          _tmpTotalCent = _stmt.getLong(4)
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(5)
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(6)
          // `observaciones` may be NULL in the table, so it is checked with `isNull` before
          // reading. A NULL column then maps to a Kotlin `null`.
          val _tmpObservaciones: String?
          if (_stmt.isNull(7)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(7)
          }
          // Column 8 is the `medios` alias from the subquery, NULL when the sale has no payments.
          val _tmpMedios: String?
          if (_stmt.isNull(8)) {
            _tmpMedios = null
          } else {
            _tmpMedios = _stmt.getText(8)
          }
          _item =
              VentaExportable(_tmpNumero,_tmpFecha,_tmpClienteNombre,_tmpCantidadItems,_tmpTotalCent,_tmpCostoCent,_tmpEstado,_tmpObservaciones,_tmpMedios)
          _result.add(_item)
        }
        // This list is the lambda's value and so becomes what `performBlocking` returns. When no
        // row matches it is an empty list, never null.
        _result
      } finally {
        // Closing in `finally` releases the prepared statement even if binding or mapping a row
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of sale lines in the date range, each carrying its sale's number, date and
   * client. The inner join with `ventas` keeps only items whose sale row exists. The left joins
   * keep items whose article, rubro or marca is missing, with null names. Ordering by `fecha` and
   * then `nro_renglon` keeps a sale's lines together and in line order, though a page boundary can
   * fall in the middle of a sale.
   */
  public override fun renglonesDeVenta(
    desde: String,
    hasta: String,
    limite: Int,
    salto: Int,
  ): List<RenglonVentaExportable> {
    val _sql: String = """
        |
        |        SELECT v.numero, v.fecha, v.cliente_nombre, i.codigo, i.descripcion,
        |               i.cantidad, i.precio_unit_cent, i.costo_unit_cent, i.importe_cent,
        |               r.nombre AS rubro_nombre, m.nombre AS marca_nombre
        |        FROM venta_items i
        |        JOIN ventas v ON v.id = i.venta_id
        |        LEFT JOIN articulos a ON a.id = i.articulo_id
        |        LEFT JOIN rubros r ON r.id = a.rubro_id
        |        LEFT JOIN marcas m ON m.id = a.marca_id
        |        WHERE v.dia BETWEEN ? AND ?
        |        ORDER BY v.fecha, i.nro_renglon
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, desde)
        _argIndex = 2
        _stmt.bindText(_argIndex, hasta)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, salto.toLong())
        val _result: MutableList<RenglonVentaExportable> = mutableListOf()
        while (_stmt.step()) {
          val _item: RenglonVentaExportable
          val _tmpNumero: String
          _tmpNumero = _stmt.getText(0)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(1)
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(2)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(3)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(4)
          val _tmpCantidad: Double
          // The quantity is a Double, so fractional quantities such as 1.5 come through unchanged.
          _tmpCantidad = _stmt.getDouble(5)
          val _tmpPrecioUnitCent: Long
          _tmpPrecioUnitCent = _stmt.getLong(6)
          val _tmpCostoUnitCent: Long
          _tmpCostoUnitCent = _stmt.getLong(7)
          val _tmpImporteCent: Long
          _tmpImporteCent = _stmt.getLong(8)
          // The rubro name is NULL when the item has no matching article or the article has no
          // matching rubro, because both come from left joins.
          val _tmpRubroNombre: String?
          if (_stmt.isNull(9)) {
            _tmpRubroNombre = null
          } else {
            _tmpRubroNombre = _stmt.getText(9)
          }
          // The marca name is NULL under the same left-join rule as the rubro name.
          val _tmpMarcaNombre: String?
          if (_stmt.isNull(10)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(10)
          }
          _item =
              RenglonVentaExportable(_tmpNumero,_tmpFecha,_tmpClienteNombre,_tmpCodigo,_tmpDescripcion,_tmpCantidad,_tmpPrecioUnitCent,_tmpCostoUnitCent,_tmpImporteCent,_tmpRubroNombre,_tmpMarcaNombre)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of the article catalogue sorted by `descripcion`. There is no `activo`
   * filter, so inactive articles are included and flagged through `activo`. The rubro and marca
   * names are null when the left joins find no match.
   */
  public override fun articulos(limite: Int, salto: Int): List<ArticuloExportable> {
    val _sql: String = """
        |
        |        SELECT a.codigo, a.codigo_barras, a.descripcion,
        |               r.nombre AS rubro_nombre, m.nombre AS marca_nombre,
        |               a.costo_cent, a.margen, a.precio_cent, a.stock, a.stock_minimo,
        |               a.iva_tipo, a.activo, a.actualizado_en
        |        FROM articulos a
        |        LEFT JOIN rubros r ON r.id = a.rubro_id
        |        LEFT JOIN marcas m ON m.id = a.marca_id
        |        ORDER BY a.descripcion
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // This query has only two placeholders, so the limit and offset take positions 1 and 2.
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, salto.toLong())
        val _result: MutableList<ArticuloExportable> = mutableListOf()
        while (_stmt.step()) {
          val _item: ArticuloExportable
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(0)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(1)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(1)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(2)
          val _tmpRubroNombre: String?
          if (_stmt.isNull(3)) {
            _tmpRubroNombre = null
          } else {
            _tmpRubroNombre = _stmt.getText(3)
          }
          val _tmpMarcaNombre: String?
          if (_stmt.isNull(4)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(4)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(5)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(6)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(7)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(8)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(9)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(10)
          val _tmpActivo: Boolean
          // `activo` is stored as an integer; any nonzero value maps to true and 0 maps to false.
          _tmpActivo = _stmt.getLong(11).toInt() != 0
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(12)
          _item =
              ArticuloExportable(_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroNombre,_tmpMarcaNombre,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpIvaTipo,_tmpActivo,_tmpActualizadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of active articles with their rubro and marca names, filtered and ordered by
   * the arguments. A null `rubroId` or `marcaId` disables that filter, 0 selects articles without
   * one, and any other value selects that id. `clave` drives the substring filter and the
   * exact-match ranking check, while `texto` is the value compared with `codigo` and
   * `codigo_barras`. `estado` 0 to 3 picks all, in stock, low stock or out of stock; any other
   * value matches no row. `orden` 1 to 3 sorts by stock ascending, stock descending or stock value
   * descending.
   */
  public override fun existencias(
    texto: String,
    clave: String,
    rubroId: Long?,
    marcaId: Long?,
    estado: Int,
    orden: Int,
    limite: Int,
    salto: Int,
  ): List<ArticuloConRubro> {
    // `LIKE` treats `%` and `_` inside `clave` as wildcards and matches ASCII letters regardless
    // of case. The first ORDER BY key puts exact code or barcode matches first, but only when
    // `clave` is non-empty. For `orden` 3 the key is `costo_cent * stock` for positive stock and 0
    // otherwise, so cost 1500 with stock 4 ranks as 6000 and stock -2 ranks as 0. When `orden`
    // matches no branch, those CASE keys are NULL for every row, and sorting falls through to
    // `descripcion_busqueda` and then `id`.
    val _sql: String = """
        |
        |    SELECT a.*, r.nombre AS rubro_nombre, m.nombre AS marca_nombre
        |    FROM articulos a
        |    LEFT JOIN rubros r ON r.id = a.rubro_id
        |    LEFT JOIN marcas m ON m.id = a.marca_id
        |
        |    WHERE a.activo = 1
        |      AND (? IS NULL OR (? = 0 AND a.rubro_id IS NULL) OR a.rubro_id = ?)
        |      AND (? IS NULL OR (? = 0 AND a.marca_id IS NULL) OR a.marca_id = ?)
        |      AND (? = '' OR a.busqueda LIKE '%' || ? || '%')
        |      AND (? = 0
        |           OR (? = 1 AND a.stock > 0)
        |           OR (? = 2 AND a.stock > 0 AND a.stock <= a.stock_minimo)
        |           OR (? = 3 AND a.stock <= 0))
        |
        |    ORDER BY
        |        CASE WHEN ? != '' AND (a.codigo = ? COLLATE NOCASE
        |                 OR a.codigo_barras = ?) THEN 0 ELSE 1 END,
        |        CASE WHEN ? = 1 THEN a.stock END ASC,
        |        CASE WHEN ? = 2 THEN a.stock END DESC,
        |        CASE WHEN ? = 3 THEN
        |            (CASE WHEN a.stock > 0 THEN a.costo_cent * a.stock ELSE 0 END) END DESC,
        |        a.descripcion_busqueda, a.id
        | LIMIT ? OFFSET ?
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The SQL has 20 positional placeholders, and each value is bound once for every place it
        // appears. Positions 1–3 take `rubroId`, 4–6 `marcaId`, 7–8 `clave`, 9–12 `estado`, 13
        // `clave`, 14–15 `texto`, 16–18 `orden`, and 19–20 the limit and offset. Any edit to the
        // SQL must keep this order in step.
        var _argIndex: Int = 1
        // A null id is bound as SQL NULL, so `? IS NULL` is true and the whole rubro condition
        // passes for every row.
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 2
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 3
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 4
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 5
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 6
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 7
        _stmt.bindText(_argIndex, clave)
        _argIndex = 8
        _stmt.bindText(_argIndex, clave)
        _argIndex = 9
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 10
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 11
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 12
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 13
        _stmt.bindText(_argIndex, clave)
        _argIndex = 14
        _stmt.bindText(_argIndex, texto)
        _argIndex = 15
        _stmt.bindText(_argIndex, texto)
        _argIndex = 16
        _stmt.bindLong(_argIndex, orden.toLong())
        _argIndex = 17
        _stmt.bindLong(_argIndex, orden.toLong())
        _argIndex = 18
        _stmt.bindLong(_argIndex, orden.toLong())
        _argIndex = 19
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 20
        _stmt.bindLong(_argIndex, salto.toLong())
        // `a.*` expands to whatever columns `articulos` has, so indexes are looked up by name
        // once, before the loop, instead of by fixed position. `getColumnIndexOrThrow` throws if
        // any listed column is absent from the result, so this list has to match the table.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _columnIndexOfRubroNombre: Int = getColumnIndexOrThrow(_stmt, "rubro_nombre")
        val _columnIndexOfMarcaNombre: Int = getColumnIndexOrThrow(_stmt, "marca_nombre")
        val _result: MutableList<ArticuloConRubro> = mutableListOf()
        // Each row is read into an `Articulo` first, then wrapped together with the joined names.
        while (_stmt.step()) {
          val _item: ArticuloConRubro
          val _tmpArticulo: Articulo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          // `activo` is stored as an integer; any nonzero value maps to true and 0 maps to false.
          _tmpActivo = _stmt.getLong(_columnIndexOfActivo).toInt() != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          // Argument order follows the `Articulo` constructor, not the column order of the table.
          _tmpArticulo =
              Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          // Both joined names are NULL when the article has no rubro or marca, or when the
          // referenced row is missing.
          val _tmpRubroNombre: String?
          if (_stmt.isNull(_columnIndexOfRubroNombre)) {
            _tmpRubroNombre = null
          } else {
            _tmpRubroNombre = _stmt.getText(_columnIndexOfRubroNombre)
          }
          val _tmpMarcaNombre: String?
          if (_stmt.isNull(_columnIndexOfMarcaNombre)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(_columnIndexOfMarcaNombre)
          }
          _item = ArticuloConRubro(_tmpArticulo,_tmpRubroNombre,_tmpMarcaNombre)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of stock movements in the date range, oldest first. Each row carries the
   * article's code and description. The inner join drops movements whose article row is missing.
   */
  public override fun movimientosStock(
    desde: String,
    hasta: String,
    limite: Int,
    salto: Int,
  ): List<StockExportable> {
    val _sql: String = """
        |
        |        SELECT s.fecha, s.tipo, a.codigo, a.descripcion, s.cantidad,
        |               s.stock_anterior, s.stock_posterior, s.comprobante_numero, s.observacion
        |        FROM stock_movimientos s
        |        JOIN articulos a ON a.id = s.articulo_id
        |        WHERE s.dia BETWEEN ? AND ?
        |        ORDER BY s.fecha
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, desde)
        _argIndex = 2
        _stmt.bindText(_argIndex, hasta)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, salto.toLong())
        val _result: MutableList<StockExportable> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockExportable
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(0)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(1)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(2)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(3)
          // The quantity and the stock before and after the movement are Doubles, read exactly as
          // stored. Nothing here checks that the before and after values differ by the quantity.
          val _tmpCantidad: Double
          _tmpCantidad = _stmt.getDouble(4)
          val _tmpStockAnterior: Double
          _tmpStockAnterior = _stmt.getDouble(5)
          val _tmpStockPosterior: Double
          _tmpStockPosterior = _stmt.getDouble(6)
          // The voucher number and the note may be NULL and then map to null.
          val _tmpComprobanteNumero: String?
          if (_stmt.isNull(7)) {
            _tmpComprobanteNumero = null
          } else {
            _tmpComprobanteNumero = _stmt.getText(7)
          }
          val _tmpObservacion: String?
          if (_stmt.isNull(8)) {
            _tmpObservacion = null
          } else {
            _tmpObservacion = _stmt.getText(8)
          }
          _item =
              StockExportable(_tmpFecha,_tmpTipo,_tmpCodigo,_tmpDescripcion,_tmpCantidad,_tmpStockAnterior,_tmpStockPosterior,_tmpComprobanteNumero,_tmpObservacion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of cash movements in the date range, oldest first, labelled with the number
   * of their cash register. The inner join with `cajas` drops movements whose register row is
   * missing.
   */
  public override fun movimientosCaja(
    desde: String,
    hasta: String,
    limite: Int,
    salto: Int,
  ): List<CajaExportable> {
    val _sql: String = """
        |
        |        SELECT c.numero AS caja_numero, m.fecha, m.tipo, m.concepto,
        |               m.medio_nombre, m.importe_cent, m.comprobante_numero, m.observaciones
        |        FROM caja_movimientos m
        |        JOIN cajas c ON c.id = m.caja_id
        |        WHERE m.dia BETWEEN ? AND ?
        |        ORDER BY m.fecha
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, desde)
        _argIndex = 2
        _stmt.bindText(_argIndex, hasta)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, salto.toLong())
        val _result: MutableList<CajaExportable> = mutableListOf()
        while (_stmt.step()) {
          val _item: CajaExportable
          val _tmpCajaNumero: String
          _tmpCajaNumero = _stmt.getText(0)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(1)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(2)
          val _tmpConcepto: String
          _tmpConcepto = _stmt.getText(3)
          // The payment method name may be NULL, for example on movements recorded without one,
          // and then maps to null.
          val _tmpMedioNombre: String?
          if (_stmt.isNull(4)) {
            _tmpMedioNombre = null
          } else {
            _tmpMedioNombre = _stmt.getText(4)
          }
          // The amount is a whole number of cents, stored as `importe_cent` and read as a 64-bit
          // value.
          val _tmpImporteCent: Long
          _tmpImporteCent = _stmt.getLong(5)
          val _tmpComprobanteNumero: String?
          if (_stmt.isNull(6)) {
            _tmpComprobanteNumero = null
          } else {
            _tmpComprobanteNumero = _stmt.getText(6)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(7)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(7)
          }
          _item =
              CajaExportable(_tmpCajaNumero,_tmpFecha,_tmpTipo,_tmpConcepto,_tmpMedioNombre,_tmpImporteCent,_tmpComprobanteNumero,_tmpObservaciones)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of current-account movements in the date range, sorted by client name and
   * then date, so each client's movements stay together in order. Clients with the same name are
   * merged in that ordering.
   */
  public override fun movimientosCuenta(
    desde: String,
    hasta: String,
    limite: Int,
    salto: Int,
  ): List<CuentaExportable> {
    val _sql: String = """
        |
        |        SELECT cl.nombre AS cliente_nombre, m.fecha, m.comprobante_numero, m.concepto,
        |               m.debe_cent, m.haber_cent, m.saldo_cent
        |        FROM cc_movimientos m
        |        JOIN clientes cl ON cl.id = m.cliente_id
        |        WHERE m.dia BETWEEN ? AND ?
        |        ORDER BY cl.nombre, m.fecha
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, desde)
        _argIndex = 2
        _stmt.bindText(_argIndex, hasta)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, salto.toLong())
        val _result: MutableList<CuentaExportable> = mutableListOf()
        while (_stmt.step()) {
          val _item: CuentaExportable
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(0)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(1)
          val _tmpComprobanteNumero: String?
          if (_stmt.isNull(2)) {
            _tmpComprobanteNumero = null
          } else {
            _tmpComprobanteNumero = _stmt.getText(2)
          }
          val _tmpConcepto: String
          _tmpConcepto = _stmt.getText(3)
          // Debit, credit and balance are read as stored in cents. The balance is not recomputed
          // from the debit and credit columns.
          val _tmpDebeCent: Long
          _tmpDebeCent = _stmt.getLong(4)
          val _tmpHaberCent: Long
          _tmpHaberCent = _stmt.getLong(5)
          val _tmpSaldoCent: Long
          _tmpSaldoCent = _stmt.getLong(6)
          _item =
              CuentaExportable(_tmpClienteNombre,_tmpFecha,_tmpComprobanteNumero,_tmpConcepto,_tmpDebeCent,_tmpHaberCent,_tmpSaldoCent)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of all clients, inactive ones included, sorted by name. There is no date
   * range, so only the limit and offset are bound.
   */
  public override fun clientes(limite: Int, salto: Int): List<ClienteExportable> {
    val _sql: String = """
        |
        |        SELECT codigo, nombre, documento, telefono, direccion, condicion_iva,
        |               saldo_cent, activo
        |        FROM clientes ORDER BY nombre
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, salto.toLong())
        val _result: MutableList<ClienteExportable> = mutableListOf()
        while (_stmt.step()) {
          val _item: ClienteExportable
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(0)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(1)
          // Document, phone and address are nullable columns and map to null when empty in the
          // table.
          val _tmpDocumento: String?
          if (_stmt.isNull(2)) {
            _tmpDocumento = null
          } else {
            _tmpDocumento = _stmt.getText(2)
          }
          val _tmpTelefono: String?
          if (_stmt.isNull(3)) {
            _tmpTelefono = null
          } else {
            _tmpTelefono = _stmt.getText(3)
          }
          val _tmpDireccion: String?
          if (_stmt.isNull(4)) {
            _tmpDireccion = null
          } else {
            _tmpDireccion = _stmt.getText(4)
          }
          val _tmpCondicionIva: String
          _tmpCondicionIva = _stmt.getText(5)
          val _tmpSaldoCent: Long
          _tmpSaldoCent = _stmt.getLong(6)
          val _tmpActivo: Boolean
          // `activo` is stored as an integer; any nonzero value maps to true and 0 maps to false.
          _tmpActivo = _stmt.getLong(7).toInt() != 0
          _item =
              ClienteExportable(_tmpCodigo,_tmpNombre,_tmpDocumento,_tmpTelefono,_tmpDireccion,_tmpCondicionIva,_tmpSaldoCent,_tmpActivo)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports that this implementation needs no type converters. Every column is read directly as
   * text, a long or a double.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
