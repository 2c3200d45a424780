/*
 * Implements RubroDao over the Room database in __db. Three adapters built in init hold how a
 * Rubro's six fields bind: one insert that throws on a conflict, one that skips the row, and the
 * update. Queries prepare their SQL on a connection lent by performSuspending, map each row to a
 * Rubro by column name and close the statement in a finally block. The two observe methods return
 * Flows from createFlow that rerun their query whenever the rubros table is written. Reads use
 * read-only connections without a transaction; writes use a writable connection inside a
 * transaction.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.entity.Rubro
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RubroDao_Impl(
  __db: RoomDatabase,
) : RubroDao {
  /**
   * Set once in init and used by every query and adapter.
   */
  private val __db: RoomDatabase

  /**
   * Backs insertar; its OR ABORT clause turns a conflict into an exception.
   */
  private val __insertAdapterOfRubro: EntityInsertAdapter<Rubro>

  /**
   * Backs insertarSiFalta; the suffix _1 only tells it apart from the first insert adapter.
   */
  private val __insertAdapterOfRubro_1: EntityInsertAdapter<Rubro>

  /**
   * Backs actualizar; it binds the id twice, once for SET and once for WHERE.
   */
  private val __updateAdapterOfRubro: EntityDeleteOrUpdateAdapter<Rubro>
  init {
    this.__db = __db
    this.__insertAdapterOfRubro = object : EntityInsertAdapter<Rubro>() {
      // nullif(?, 0) lets the database assign the key when id is 0; any other id is inserted as
      // given. OR ABORT makes a repeated key or other constraint clash throw instead of yielding
      // -1.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `rubros` (`id`,`nombre`,`busqueda`,`activo`,`creado_en`,`actualizado_en`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Rubro) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.busqueda)
        // activo is written as 1 or 0; the readers map any nonzero value back to true.
        val _tmp: Int = if (entity.activo) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.creadoEn)
        statement.bindLong(6, entity.actualizadoEn)
      }
    }
    this.__insertAdapterOfRubro_1 = object : EntityInsertAdapter<Rubro>() {
      // Same columns and binding as the first adapter; only the conflict clause differs, so a
      // clash writes nothing.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `rubros` (`id`,`nombre`,`busqueda`,`activo`,`creado_en`,`actualizado_en`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Rubro) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.busqueda)
        val _tmp: Int = if (entity.activo) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.creadoEn)
        statement.bindLong(6, entity.actualizadoEn)
      }
    }
    this.__updateAdapterOfRubro = object : EntityDeleteOrUpdateAdapter<Rubro>() {
      // The row is matched by the Rubro's own id, and the SET writes that same id back, so the key
      // stays put. OR ABORT makes a clash, such as a nombre already used by another rubro, throw
      // and undo the statement.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `rubros` SET `id` = ?,`nombre` = ?,`busqueda` = ?,`activo` = ?,`creado_en` = ?,`actualizado_en` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Rubro) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.busqueda)
        val _tmp: Int = if (entity.activo) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.creadoEn)
        statement.bindLong(6, entity.actualizadoEn)
        // Parameter 7 fills WHERE id = ?. An id with no row updates nothing and raises no error.
        statement.bindLong(7, entity.id)
      }
    }
  }

  /**
   * Returns the new row id. On a conflict the exception propagates out of the write transaction,
   * and nothing is written.
   */
  public override suspend fun insertar(rubro: Rubro): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfRubro.insertAndReturnId(_connection, rubro)
    _result
  }

  /**
   * OR IGNORE writes nothing on a clash with the unique nombre; insertAndReturnId then gives -1.
   */
  public override suspend fun insertarSiFalta(rubro: Rubro): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfRubro_1.insertAndReturnId(_connection, rubro)
    _result
  }

  /**
   * handle runs the UPDATE in a write transaction and its changed-row count is dropped, so a
   * missing id goes unnoticed by the caller.
   */
  public override suspend fun actualizar(rubro: Rubro): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfRubro.handle(_connection, rubro)
  }

  public override fun observarActivos(): Flow<List<Rubro>> {
    val _sql: String = "SELECT * FROM rubros WHERE activo = 1 ORDER BY nombre COLLATE NOCASE"
    // createFlow emits a new list after each write to the rubros table. The false argument asks
    // for no transaction around the read.
    return createFlow(__db, false, arrayOf("rubros")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved by name once, before reading rows, so SELECT * column
        // order does not matter. A missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Rubro> = mutableListOf()
        // An empty result leaves the loop at once and the Flow emits an empty list, never null.
        while (_stmt.step()) {
          val _item: Rubro
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _item = Rubro(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observarTodos(): Flow<List<Rubro>> {
    // activo DESC puts active rubros (1) before inactive ones (0), and each group is sorted by
    // name ignoring ASCII case. Example: inactive "b", active "c" and active "A" come out as A, c,
    // b.
    val _sql: String = "SELECT * FROM rubros ORDER BY activo DESC, nombre COLLATE NOCASE"
    // Watches the same table as observarActivos, so both Flows re-emit on the same writes.
    return createFlow(__db, false, arrayOf("rubros")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Rubro> = mutableListOf()
        while (_stmt.step()) {
          val _item: Rubro
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _item = Rubro(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun todos(): List<Rubro> {
    // Returns active and inactive rubros together in plain name order, as a one-shot read instead
    // of a Flow.
    val _sql: String = "SELECT * FROM rubros ORDER BY nombre COLLATE NOCASE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Rubro> = mutableListOf()
        // Each step yields one Rubro; with no rows the method returns an empty list.
        while (_stmt.step()) {
          val _item: Rubro
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _item = Rubro(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun porId(id: Long): Rubro? {
    // Takes a single step, so only the row with that id is read; no such row gives null.
    val _sql: String = "SELECT * FROM rubros WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Rubro?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Rubro(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun porNombre(nombre: String): Rubro? {
    // COLLATE NOCASE folds only ASCII letters: "ferreteria" finds "FERRETERIA", but accented
    // capitals must match exactly. Only the first matching row is read; no match gives null.
    val _sql: String = "SELECT * FROM rubros WHERE nombre = ? COLLATE NOCASE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // nombre is bound as text, so its content never becomes part of the SQL.
        _stmt.bindText(_argIndex, nombre)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Rubro?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Rubro(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun borrar(id: Long): Unit {
    val _sql: String = "DELETE FROM rubros WHERE id = ?"
    // Runs in a write transaction. An id with no row deletes nothing and does not throw.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun articulosDelRubro(id: Long): Int {
    // Counts articles whose rubro_id equals id. The result is 0 both for an unused rubro and for
    // an id that does not exist.
    val _sql: String = "SELECT COUNT(*) FROM articulos WHERE rubro_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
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

  public companion object {
    /**
     * Empty because Rubro's fields are Long, String or a Boolean stored as 0/1, which need no
     * converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
