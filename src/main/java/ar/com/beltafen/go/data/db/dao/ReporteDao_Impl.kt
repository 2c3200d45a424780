/*
 * Implements ReporteDao's sales reports through Room's connection API. Each suspend method runs
 * one SQL statement on a read-only connection outside a transaction, binds its arguments by
 * position, steps through the rows and builds one result object per row from fixed column indices.
 * observarMasVendidosDia puts the same steps inside a Flow that runs the query again when
 * venta_items or ventas change. Only sales whose estado is CONFIRMADA are counted. The SQL strings
 * must match the interface queries and the column indices read below.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.ArticuloVendido
import ar.com.beltafen.go.data.db.VentaPorCliente
import ar.com.beltafen.go.data.db.VentaPorDia
import ar.com.beltafen.go.data.db.VentaPorRubro
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Holds only the RoomDatabase passed in and keeps no state between calls, so its methods can be
 * called in any order.
 */
@Suppress("UNCHECKED_CAST")
public class ReporteDao_Impl(
  private val __db: RoomDatabase,
) : ReporteDao {

  /**
   * Ranks articles by total quantity sold from desde to hasta, and BETWEEN includes both days. The
   * two flags ask Room for a read-only connection with no transaction. A limite of 0 gives an
   * empty list, and in SQLite a negative limite returns every group.
   */
  override suspend fun masVendidos(
    desde: String,
    hasta: String,
    limite: Int,
  ): List<ArticuloVendido> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT i.articulo_id AS articulo_id, i.codigo AS codigo, i.descripcion AS descripcion,
        |               SUM(i.cantidad) AS cantidad,
        |               SUM(i.importe_cent) AS importe_cent,
        |               SUM(CAST(i.costo_unit_cent * i.cantidad AS INTEGER)) AS costo_cent
        |        FROM venta_items i
        |        JOIN ventas v ON v.id = i.venta_id
        |        WHERE v.estado = 'CONFIRMADA' AND v.dia BETWEEN ? AND ?
        |        GROUP BY i.articulo_id, i.codigo, i.descripcion
        |        ORDER BY cantidad DESC
        |        LIMIT ?
        |        
        """.trimMargin()
    // The statement is prepared inside the connection block, so it has to be closed before the
    // block returns. The finally below closes it even when binding or stepping throws.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Placeholders are numbered from 1 in the order they appear in the SQL, so desde, hasta and
      // limite go to positions 1, 2 and 3.
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, desde)
      _argIndex = 2
      _stmt.bindText(_argIndex, hasta)
      _argIndex = 3
      _stmt.bindLong(_argIndex, limite.toLong())
      // These indices follow the order of the SELECT list. Adding or reordering a selected column
      // without updating them makes the code read the wrong values.
      val _columnIndexOfArticuloId: Int = 0
      val _columnIndexOfCodigo: Int = 1
      val _columnIndexOfDescripcion: Int = 2
      val _columnIndexOfCantidad: Int = 3
      val _columnIndexOfImporteCent: Int = 4
      val _columnIndexOfCostoCent: Int = 5
      val _result: MutableList<ArticuloVendido> = mutableListOf()
      while (_stmt.step()) {
        val _item: ArticuloVendido
        val _tmpArticuloId: Long
        _tmpArticuloId = _stmt.getLong(_columnIndexOfArticuloId)
        val _tmpCodigo: String
        _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
        val _tmpDescripcion: String
        _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
        val _tmpCantidad: Double
        // Quantities are summed as reals and read as Double, so fractional amounts are kept: 1.5 +
        // 0.25 gives 1.75 units.
        _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
        val _tmpImporteCent: Long
        _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
        val _tmpCostoCent: Long
        // Cost is cut to whole cents on each line before the sum. For example, costo_unit_cent 150
        // times cantidad 0.333 is 49.95, which the cast turns into 49, so the total can be
        // slightly below the exact product.
        _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
        _item = ArticuloVendido(_tmpArticuloId,_tmpCodigo,_tmpDescripcion,_tmpCantidad,_tmpImporteCent,_tmpCostoCent)
        _result.add(_item)
      }
      // When no confirmed sale falls in the range, the result is an empty list, not null.
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * This method does not suspend. The SQL string is built once, and the block below runs again for
   * each collection and after each change.
   */
  override fun observarMasVendidosDia(dia: String, limite: Int): Flow<List<ArticuloVendido>> {
    val _sql: String = """
        |
        |        SELECT i.articulo_id AS articulo_id, i.codigo AS codigo, i.descripcion AS descripcion,
        |               SUM(i.cantidad) AS cantidad,
        |               SUM(i.importe_cent) AS importe_cent,
        |               SUM(CAST(i.costo_unit_cent * i.cantidad AS INTEGER)) AS costo_cent
        |        FROM venta_items i
        |        JOIN ventas v ON v.id = i.venta_id
        |        WHERE v.estado = 'CONFIRMADA' AND v.dia = ?
        |        GROUP BY i.articulo_id, i.codigo, i.descripcion
        |        ORDER BY cantidad DESC
        |        LIMIT ?
        |        
        """.trimMargin()
    // Room runs the query again whenever venta_items or ventas is written, but changes to other
    // tables do not refresh the ranking. Each run prepares, binds and closes its own statement.
    return createFlow(__db, false, arrayOf("venta_items", "ventas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, dia)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limite.toLong())
        val _columnIndexOfArticuloId: Int = 0
        val _columnIndexOfCodigo: Int = 1
        val _columnIndexOfDescripcion: Int = 2
        val _columnIndexOfCantidad: Int = 3
        val _columnIndexOfImporteCent: Int = 4
        val _columnIndexOfCostoCent: Int = 5
        val _result: MutableList<ArticuloVendido> = mutableListOf()
        while (_stmt.step()) {
          val _item: ArticuloVendido
          val _tmpArticuloId: Long
          _tmpArticuloId = _stmt.getLong(_columnIndexOfArticuloId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpCantidad: Double
          _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
          val _tmpImporteCent: Long
          _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          _item = ArticuloVendido(_tmpArticuloId,_tmpCodigo,_tmpDescripcion,_tmpCantidad,_tmpImporteCent,_tmpCostoCent)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Groups by rubro name, not by rubro id, so two rubros with the same name merge into one row.
   * Because of the two LEFT JOINs, lines whose article is missing or has no rubro fall into 'Sin
   * rubro'. Rows are sorted by revenue, highest first, with no limit.
   */
  override suspend fun ventasPorRubro(desde: String, hasta: String): List<VentaPorRubro> =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT COALESCE(r.nombre, 'Sin rubro') AS rubro,
        |               SUM(i.cantidad) AS cantidad,
        |               SUM(i.importe_cent) AS importe_cent,
        |               SUM(CAST(i.costo_unit_cent * i.cantidad AS INTEGER)) AS costo_cent
        |        FROM venta_items i
        |        JOIN ventas v ON v.id = i.venta_id
        |        LEFT JOIN articulos a ON a.id = i.articulo_id
        |        LEFT JOIN rubros r ON r.id = a.rubro_id
        |        WHERE v.estado = 'CONFIRMADA' AND v.dia BETWEEN ? AND ?
        |        GROUP BY COALESCE(r.nombre, 'Sin rubro')
        |        ORDER BY importe_cent DESC
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, desde)
      _argIndex = 2
      _stmt.bindText(_argIndex, hasta)
      val _columnIndexOfRubro: Int = 0
      val _columnIndexOfCantidad: Int = 1
      val _columnIndexOfImporteCent: Int = 2
      val _columnIndexOfCostoCent: Int = 3
      val _result: MutableList<VentaPorRubro> = mutableListOf()
      while (_stmt.step()) {
        val _item: VentaPorRubro
        val _tmpRubro: String
        // COALESCE makes sure the rubro name is never NULL, so this read always gets text.
        _tmpRubro = _stmt.getText(_columnIndexOfRubro)
        val _tmpCantidad: Double
        _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
        val _tmpImporteCent: Long
        _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
        val _tmpCostoCent: Long
        _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
        _item = VentaPorRubro(_tmpRubro,_tmpCantidad,_tmpImporteCent,_tmpCostoCent)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns one row for each day with at least one confirmed sale, in ascending day order. Days
   * without sales produce no row, not a zero row.
   */
  override suspend fun ventasPorDia(desde: String, hasta: String): List<VentaPorDia> =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT dia, COALESCE(SUM(total_cent), 0) AS total_cent, COUNT(*) AS operaciones
        |        FROM ventas
        |        WHERE estado = 'CONFIRMADA' AND dia BETWEEN ? AND ?
        |        GROUP BY dia ORDER BY dia
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, desde)
      _argIndex = 2
      _stmt.bindText(_argIndex, hasta)
      val _columnIndexOfDia: Int = 0
      val _columnIndexOfTotalCent: Int = 1
      val _columnIndexOfOperaciones: Int = 2
      val _result: MutableList<VentaPorDia> = mutableListOf()
      while (_stmt.step()) {
        val _item: VentaPorDia
        val _tmpDia: String
        _tmpDia = _stmt.getText(_columnIndexOfDia)
        val _tmpTotalCent: Long
        // COALESCE gives 0 when every total_cent for that day is NULL, while COUNT(*) still counts
        // those sales.
        _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
        val _tmpOperaciones: Int
        // COUNT(*) is read as a 64-bit value and narrowed to Int to fit VentaPorDia.
        _tmpOperaciones = _stmt.getLong(_columnIndexOfOperaciones).toInt()
        _item = VentaPorDia(_tmpDia,_tmpTotalCent,_tmpOperaciones)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Groups by both cliente_id and cliente_nombre, so one client id saved under two names gives two
   * rows. Rows are sorted by total spent, highest first, and then cut to limite.
   */
  override suspend fun ventasPorCliente(
    desde: String,
    hasta: String,
    limite: Int,
  ): List<VentaPorCliente> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT cliente_id, cliente_nombre,
        |               COALESCE(SUM(total_cent), 0) AS total_cent, COUNT(*) AS operaciones
        |        FROM ventas
        |        WHERE estado = 'CONFIRMADA' AND dia BETWEEN ? AND ?
        |        GROUP BY cliente_id, cliente_nombre
        |        ORDER BY total_cent DESC
        |        LIMIT ?
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, desde)
      _argIndex = 2
      _stmt.bindText(_argIndex, hasta)
      _argIndex = 3
      _stmt.bindLong(_argIndex, limite.toLong())
      val _columnIndexOfClienteId: Int = 0
      val _columnIndexOfClienteNombre: Int = 1
      val _columnIndexOfTotalCent: Int = 2
      val _columnIndexOfOperaciones: Int = 3
      val _result: MutableList<VentaPorCliente> = mutableListOf()
      while (_stmt.step()) {
        val _item: VentaPorCliente
        val _tmpClienteId: Long
        _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
        val _tmpClienteNombre: String
        _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
        val _tmpTotalCent: Long
        _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
        val _tmpOperaciones: Int
        _tmpOperaciones = _stmt.getLong(_columnIndexOfOperaciones).toInt()
        _item = VentaPorCliente(_tmpClienteId,_tmpClienteNombre,_tmpTotalCent,_tmpOperaciones)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Uses the same aggregation as masVendidos, but filters by free text and ranks by revenue
   * instead of quantity.
   */
  override suspend fun ventasPorArticulo(
    desde: String,
    hasta: String,
    clave: String,
    limite: Int,
  ): List<ArticuloVendido> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT i.articulo_id AS articulo_id, i.codigo AS codigo, i.descripcion AS descripcion,
        |               SUM(i.cantidad) AS cantidad,
        |               SUM(i.importe_cent) AS importe_cent,
        |               SUM(CAST(i.costo_unit_cent * i.cantidad AS INTEGER)) AS costo_cent
        |        FROM venta_items i
        |        JOIN ventas v ON v.id = i.venta_id
        |        WHERE v.estado = 'CONFIRMADA' AND v.dia BETWEEN ? AND ?
        |          AND (? = '' OR i.descripcion LIKE '%' || ? || '%'
        |               OR i.codigo LIKE '%' || ? || '%')
        |        GROUP BY i.articulo_id, i.codigo, i.descripcion
        |        ORDER BY importe_cent DESC
        |        LIMIT ?
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, desde)
      _argIndex = 2
      _stmt.bindText(_argIndex, hasta)
      _argIndex = 3
      // The key appears three times in the SQL, so it is bound to positions 3, 4 and 5. When clave
      // is empty, the first test is true and no filtering happens. Otherwise clave is wrapped in %
      // on both sides: 'tor' matches the codigo 'TOR-12', because SQLite's LIKE ignores case for
      // ASCII letters, and a % or _ in clave works as a wildcard.
      _stmt.bindText(_argIndex, clave)
      _argIndex = 4
      _stmt.bindText(_argIndex, clave)
      _argIndex = 5
      _stmt.bindText(_argIndex, clave)
      _argIndex = 6
      // limite is at position 6 because the three clave placeholders come before it. Inserting
      // another placeholder would shift every later index.
      _stmt.bindLong(_argIndex, limite.toLong())
      val _columnIndexOfArticuloId: Int = 0
      val _columnIndexOfCodigo: Int = 1
      val _columnIndexOfDescripcion: Int = 2
      val _columnIndexOfCantidad: Int = 3
      val _columnIndexOfImporteCent: Int = 4
      val _columnIndexOfCostoCent: Int = 5
      val _result: MutableList<ArticuloVendido> = mutableListOf()
      while (_stmt.step()) {
        val _item: ArticuloVendido
        val _tmpArticuloId: Long
        _tmpArticuloId = _stmt.getLong(_columnIndexOfArticuloId)
        val _tmpCodigo: String
        _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
        val _tmpDescripcion: String
        _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
        val _tmpCantidad: Double
        _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
        val _tmpImporteCent: Long
        _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
        val _tmpCostoCent: Long
        _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
        _item = ArticuloVendido(_tmpArticuloId,_tmpCodigo,_tmpDescripcion,_tmpCantidad,_tmpImporteCent,_tmpCostoCent)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * No custom type converters are needed, because every bound argument and every column read is
   * text, an integer or a real.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
