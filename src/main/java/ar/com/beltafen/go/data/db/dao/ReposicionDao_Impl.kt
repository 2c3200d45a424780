/*
 * Implements ReposicionDao on a Room database, storing ReposicionItem rows in reposicion_items and
 * reading them back either alone or joined with their articulos row as ReposicionFila. Writes go
 * through two adapters built once in init, one for inserts and one for updates, and each binds the
 * nine entity fields in column order. Each suspend method runs its statement on a connection from
 * performSuspending. observarFilas and observarCantidad wrap the same kind of query in createFlow,
 * so it runs again when the listed tables change. Every prepared statement is closed in a finally
 * block, so an exception while reading still releases it.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import ar.com.beltafen.go.data.db.ReposicionFila
import ar.com.beltafen.go.data.db.entity.ReposicionItem

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * The only state is the database handle and two write adapters, all set once in init and never
 * reassigned.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "RedundantVisibilityModifier", "UNUSED_ANONYMOUS_PARAMETER")
public class ReposicionDao_Impl(
  __db: RoomDatabase,
) : ReposicionDao {
  /**
   * Database whose connections every method borrows; the flows also use it to watch for table
   * changes.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter built once; insertar uses it to bind and run the INSERT and to get back the row
   * id.
   */
  private val __insertAdapterOfReposicionItem: EntityInsertAdapter<ReposicionItem>

  /**
   * Update adapter; actualizar uses it to rewrite every column of the row that has the entity's
   * id.
   */
  private val __updateAdapterOfReposicionItem: EntityDeleteOrUpdateAdapter<ReposicionItem>
  init {
    this.__db = __db
    this.__insertAdapterOfReposicionItem = object : EntityInsertAdapter<ReposicionItem>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the id when that column is the
      // integer primary key; any other id is stored as given. With OR ABORT, a constraint clash
      // such as an id already in use fails the statement and raises an error instead of replacing
      // the row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `reposicion_items` (`id`,`articulo_id`,`modo_stock`,`cantidad`,`costo_cent`,`margen`,`precio_cent`,`agregado_en`,`actualizado_en`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Parameter numbers follow the column list of the query: 1 is id and 2 to 9 are the
      // remaining fields in order, so changing one side without the other shifts every value.
      protected override fun bind(statement: SQLiteStatement, entity: ReposicionItem) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.articuloId)
        statement.bindText(3, entity.modoStock)
        statement.bindDouble(4, entity.cantidad)
        // costo_cent, margen and precio_cent are nullable, so a null field is bound as SQL NULL
        // rather than as 0.
        val _tmpCostoCent: Long? = entity.costoCent
        if (_tmpCostoCent == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpCostoCent)
        }
        val _tmpMargen: Double? = entity.margen
        if (_tmpMargen == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpMargen)
        }
        val _tmpPrecioCent: Long? = entity.precioCent
        if (_tmpPrecioCent == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpPrecioCent)
        }
        // agregado_en and actualizado_en are non-null longs and are bound as they are.
        statement.bindLong(8, entity.agregadoEn)
        statement.bindLong(9, entity.actualizadoEn)
      }
    }
    this.__updateAdapterOfReposicionItem = object : EntityDeleteOrUpdateAdapter<ReposicionItem>() {
      // Rewrites every column, id included, of the row whose id equals the entity's id; if no row
      // has that id, nothing changes and no error is raised.
      protected override fun createQuery(): String = "UPDATE OR ABORT `reposicion_items` SET `id` = ?,`articulo_id` = ?,`modo_stock` = ?,`cantidad` = ?,`costo_cent` = ?,`margen` = ?,`precio_cent` = ?,`agregado_en` = ?,`actualizado_en` = ? WHERE `id` = ?"

      // Parameters 1 to 9 fill the SET list in column order, the same way as the insert binding;
      // parameter 10 is the WHERE id.
      protected override fun bind(statement: SQLiteStatement, entity: ReposicionItem) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.articuloId)
        statement.bindText(3, entity.modoStock)
        statement.bindDouble(4, entity.cantidad)
        val _tmpCostoCent: Long? = entity.costoCent
        if (_tmpCostoCent == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpCostoCent)
        }
        val _tmpMargen: Double? = entity.margen
        if (_tmpMargen == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpMargen)
        }
        val _tmpPrecioCent: Long? = entity.precioCent
        if (_tmpPrecioCent == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpPrecioCent)
        }
        statement.bindLong(8, entity.agregadoEn)
        statement.bindLong(9, entity.actualizadoEn)
        // The WHERE parameter reuses entity.id, so the row is found by the same id it is set to,
        // and the id itself never changes through this update.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * Runs the insert as a writable call inside a transaction and returns the row id reported by the
   * adapter, for example the newly assigned id when the item came in with id 0.
   */
  public override suspend fun insertar(item: ReposicionItem): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfReposicionItem.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * Writes inside a transaction; the adapter's count of changed rows is dropped, so a caller
   * cannot tell from this call whether any row matched.
   */
  public override suspend fun actualizar(item: ReposicionItem): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfReposicionItem.handle(_connection, item)
  }

  /**
   * Emits the full list, with each item joined to its article and the newest first, and emits
   * again whenever reposicion_items or articulos changes.
   */
  public override fun observarFilas(): Flow<List<ReposicionFila>> {
    // The article's costo_cent, margen and precio_cent get aliases because r.* already has columns
    // with those names; without the aliases, the lookups by name below could land on the article's
    // value instead of the item's. Since a.id is not selected, "id" is always the item's id. The
    // inner JOIN leaves out any item whose articulo_id matches no article, and ties on agregado_en
    // are broken by the higher id first.
    val _sql: String = """
        |
        |        SELECT r.*, a.codigo AS codigo, a.descripcion AS descripcion, a.unidad AS unidad,
        |               a.stock AS stock_actual, a.costo_cent AS costo_actual_cent,
        |               a.margen AS margen_actual, a.precio_cent AS precio_actual_cent
        |        FROM reposicion_items r
        |        JOIN articulos a ON a.id = r.articulo_id
        |        ORDER BY r.agregado_en DESC, r.id DESC
        |        
        """.trimMargin()
    // Both tables are listed so that edits to an article's price or stock also rerun the query,
    // not just edits to the list itself; false means the query is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("reposicion_items", "articulos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up once per run, before stepping; a missing column throws
        // here rather than on the first row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfArticuloId: Int = getColumnIndexOrThrow(_stmt, "articulo_id")
        val _columnIndexOfModoStock: Int = getColumnIndexOrThrow(_stmt, "modo_stock")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfAgregadoEn: Int = getColumnIndexOrThrow(_stmt, "agregado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfStockActual: Int = getColumnIndexOrThrow(_stmt, "stock_actual")
        val _columnIndexOfCostoActualCent: Int = getColumnIndexOrThrow(_stmt, "costo_actual_cent")
        val _columnIndexOfMargenActual: Int = getColumnIndexOrThrow(_stmt, "margen_actual")
        val _columnIndexOfPrecioActualCent: Int = getColumnIndexOrThrow(_stmt, "precio_actual_cent")
        // An empty table yields an empty list, not null.
        val _result: MutableList<ReposicionFila> = ArrayList<ReposicionFila>()
        while (_stmt.step()) {
          val _item: ReposicionFila
          // The article's fields are read with no null check and typed non-null, unlike the item's
          // three price fields below.
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpStockActual: Double
          _tmpStockActual = _stmt.getDouble(_columnIndexOfStockActual)
          val _tmpCostoActualCent: Long
          _tmpCostoActualCent = _stmt.getLong(_columnIndexOfCostoActualCent)
          val _tmpMargenActual: Double
          _tmpMargenActual = _stmt.getDouble(_columnIndexOfMargenActual)
          val _tmpPrecioActualCent: Long
          _tmpPrecioActualCent = _stmt.getLong(_columnIndexOfPrecioActualCent)
          val _tmpItem: ReposicionItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpArticuloId: Long
          _tmpArticuloId = _stmt.getLong(_columnIndexOfArticuloId)
          val _tmpModoStock: String
          _tmpModoStock = _stmt.getText(_columnIndexOfModoStock)
          val _tmpCantidad: Double
          _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
          // A NULL cell must be checked with isNull first, because getLong returns 0 for NULL, and
          // the item would lose the difference between no cost and a cost of zero.
          val _tmpCostoCent: Long?
          if (_stmt.isNull(_columnIndexOfCostoCent)) {
            _tmpCostoCent = null
          } else {
            _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          }
          val _tmpMargen: Double?
          if (_stmt.isNull(_columnIndexOfMargen)) {
            _tmpMargen = null
          } else {
            _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          }
          val _tmpPrecioCent: Long?
          if (_stmt.isNull(_columnIndexOfPrecioCent)) {
            _tmpPrecioCent = null
          } else {
            _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          }
          val _tmpAgregadoEn: Long
          _tmpAgregadoEn = _stmt.getLong(_columnIndexOfAgregadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          // Arguments are positional and must follow ReposicionItem's constructor order: id,
          // articuloId, modoStock, cantidad, the three nullable price fields, then the two
          // timestamps.
          _tmpItem = ReposicionItem(_tmpId,_tmpArticuloId,_tmpModoStock,_tmpCantidad,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpAgregadoEn,_tmpActualizadoEn)
          // Pairs the item with the article's code, description, unit, stock, cost, margin and
          // price, in ReposicionFila's constructor order.
          _item = ReposicionFila(_tmpItem,_tmpCodigo,_tmpDescripcion,_tmpUnidad,_tmpStockActual,_tmpCostoActualCent,_tmpMargenActual,_tmpPrecioActualCent)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the same joined rows as observarFilas, but oldest first (agregado_en, then
   * id, ascending); any change to the query or the row mapping has to be made in both methods.
   */
  public override suspend fun filas(): List<ReposicionFila> {
    val _sql: String = """
        |
        |        SELECT r.*, a.codigo AS codigo, a.descripcion AS descripcion, a.unidad AS unidad,
        |               a.stock AS stock_actual, a.costo_cent AS costo_actual_cent,
        |               a.margen AS margen_actual, a.precio_cent AS precio_actual_cent
        |        FROM reposicion_items r
        |        JOIN articulos a ON a.id = r.articulo_id
        |        ORDER BY r.agregado_en, r.id
        |        
        """.trimMargin()
    // Read-only, with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfArticuloId: Int = getColumnIndexOrThrow(_stmt, "articulo_id")
        val _columnIndexOfModoStock: Int = getColumnIndexOrThrow(_stmt, "modo_stock")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfAgregadoEn: Int = getColumnIndexOrThrow(_stmt, "agregado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfStockActual: Int = getColumnIndexOrThrow(_stmt, "stock_actual")
        val _columnIndexOfCostoActualCent: Int = getColumnIndexOrThrow(_stmt, "costo_actual_cent")
        val _columnIndexOfMargenActual: Int = getColumnIndexOrThrow(_stmt, "margen_actual")
        val _columnIndexOfPrecioActualCent: Int = getColumnIndexOrThrow(_stmt, "precio_actual_cent")
        val _result: MutableList<ReposicionFila> = ArrayList<ReposicionFila>()
        while (_stmt.step()) {
          val _item: ReposicionFila
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpStockActual: Double
          _tmpStockActual = _stmt.getDouble(_columnIndexOfStockActual)
          val _tmpCostoActualCent: Long
          _tmpCostoActualCent = _stmt.getLong(_columnIndexOfCostoActualCent)
          val _tmpMargenActual: Double
          _tmpMargenActual = _stmt.getDouble(_columnIndexOfMargenActual)
          val _tmpPrecioActualCent: Long
          _tmpPrecioActualCent = _stmt.getLong(_columnIndexOfPrecioActualCent)
          val _tmpItem: ReposicionItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpArticuloId: Long
          _tmpArticuloId = _stmt.getLong(_columnIndexOfArticuloId)
          val _tmpModoStock: String
          _tmpModoStock = _stmt.getText(_columnIndexOfModoStock)
          val _tmpCantidad: Double
          _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
          val _tmpCostoCent: Long?
          if (_stmt.isNull(_columnIndexOfCostoCent)) {
            _tmpCostoCent = null
          } else {
            _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          }
          val _tmpMargen: Double?
          if (_stmt.isNull(_columnIndexOfMargen)) {
            _tmpMargen = null
          } else {
            _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          }
          val _tmpPrecioCent: Long?
          if (_stmt.isNull(_columnIndexOfPrecioCent)) {
            _tmpPrecioCent = null
          } else {
            _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          }
          val _tmpAgregadoEn: Long
          _tmpAgregadoEn = _stmt.getLong(_columnIndexOfAgregadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _tmpItem = ReposicionItem(_tmpId,_tmpArticuloId,_tmpModoStock,_tmpCantidad,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpAgregadoEn,_tmpActualizadoEn)
          _item = ReposicionFila(_tmpItem,_tmpCodigo,_tmpDescripcion,_tmpUnidad,_tmpStockActual,_tmpCostoActualCent,_tmpMargenActual,_tmpPrecioActualCent)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of items and emits again after any change to reposicion_items.
   */
  public override fun observarCantidad(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM reposicion_items"
    return createFlow(__db, false, arrayOf("reposicion_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always returns one row, so the 0 branch is only a fallback; the Long count is
        // narrowed to Int.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observarCantidad, read-only and outside a transaction.
   */
  public override suspend fun cantidad(): Int {
    val _sql: String = "SELECT COUNT(*) FROM reposicion_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the item for the given article, or null if there is none. LIMIT 1 has no ORDER BY, so
   * when several rows share the article, which one comes back is not fixed.
   */
  public override suspend fun porArticulo(articuloId: Long): ReposicionItem? {
    val _sql: String = "SELECT * FROM reposicion_items WHERE articulo_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single ? is parameter 1.
        _stmt.bindLong(_argIndex, articuloId)
        // Only reposicion_items columns are selected here, so the result is a bare ReposicionItem
        // with no article data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfArticuloId: Int = getColumnIndexOrThrow(_stmt, "articulo_id")
        val _columnIndexOfModoStock: Int = getColumnIndexOrThrow(_stmt, "modo_stock")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfAgregadoEn: Int = getColumnIndexOrThrow(_stmt, "agregado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: ReposicionItem?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpArticuloId: Long
          _tmpArticuloId = _stmt.getLong(_columnIndexOfArticuloId)
          val _tmpModoStock: String
          _tmpModoStock = _stmt.getText(_columnIndexOfModoStock)
          val _tmpCantidad: Double
          _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
          val _tmpCostoCent: Long?
          if (_stmt.isNull(_columnIndexOfCostoCent)) {
            _tmpCostoCent = null
          } else {
            _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          }
          val _tmpMargen: Double?
          if (_stmt.isNull(_columnIndexOfMargen)) {
            _tmpMargen = null
          } else {
            _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          }
          val _tmpPrecioCent: Long?
          if (_stmt.isNull(_columnIndexOfPrecioCent)) {
            _tmpPrecioCent = null
          } else {
            _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          }
          val _tmpAgregadoEn: Long
          _tmpAgregadoEn = _stmt.getLong(_columnIndexOfAgregadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = ReposicionItem(_tmpId,_tmpArticuloId,_tmpModoStock,_tmpCantidad,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpAgregadoEn,_tmpActualizadoEn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every item of the given article, not just one, inside a write transaction; having no
   * matching row is not an error.
   */
  public override suspend fun borrarPorArticulo(articuloId: Long): Unit {
    val _sql: String = "DELETE FROM reposicion_items WHERE articulo_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, articuloId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes all items; flows watching reposicion_items then emit an empty list and a count of 0.
   */
  public override suspend fun vaciar(): Unit {
    val _sql: String = "DELETE FROM reposicion_items"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns no converters, since every column maps to a plain Long, Double or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
