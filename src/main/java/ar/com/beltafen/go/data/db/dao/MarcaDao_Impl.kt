/*
 * Implements MarcaDao over the Room database in __db. Each query prepares its SQL on a connection
 * from performSuspending, binds its argument, maps each row into a Marca by column name and closes
 * the statement in a finally block. The two adapters built in init hold the INSERT and UPDATE
 * statements and how a Marca's six fields bind to them; insertar and actualizar hand them a
 * writable connection inside a transaction. observarActivas instead returns a Flow from createFlow
 * that reruns its query whenever the marcas table is written, while the other reads use read-only
 * connections without a transaction.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.entity.Marca
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MarcaDao_Impl(
  __db: RoomDatabase,
) : MarcaDao {
  /**
   * Set once in init; every query and both adapters run against this database.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused on each insertar call. It binds the six Marca fields in the
   * column order of its INSERT OR IGNORE statement.
   */
  private val __insertAdapterOfMarca: EntityInsertAdapter<Marca>

  /**
   * Used by actualizar; it binds the same six fields, then the id a second time for the WHERE
   * clause.
   */
  private val __updateAdapterOfMarca: EntityDeleteOrUpdateAdapter<Marca>
  init {
    this.__db = __db
    this.__insertAdapterOfMarca = object : EntityInsertAdapter<Marca>() {
      // nullif(?, 0) turns an id of 0 into NULL so the database assigns a new key, and any other
      // id is inserted as given. Example: a Marca with id 0 gets the next free id; one with id 12
      // is stored as 12, or skipped by OR IGNORE if 12 already exists.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `marcas` (`id`,`nombre`,`busqueda`,`activo`,`creado_en`,`actualizado_en`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Marca) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.busqueda)
        // activo is stored as 1 or 0; the read methods treat any nonzero value as true.
        val _tmp: Int = if (entity.activo) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.creadoEn)
        statement.bindLong(6, entity.actualizadoEn)
      }
    }
    this.__updateAdapterOfMarca = object : EntityDeleteOrUpdateAdapter<Marca>() {
      // The row is found by the Marca's own id, and the SET writes that same id back, so the key
      // never changes here. OR ABORT makes a constraint clash, such as a nombre already held by
      // another marca, throw and undo the statement.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `marcas` SET `id` = ?,`nombre` = ?,`busqueda` = ?,`activo` = ?,`creado_en` = ?,`actualizado_en` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Marca) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.busqueda)
        val _tmp: Int = if (entity.activo) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.creadoEn)
        statement.bindLong(6, entity.actualizadoEn)
        // Parameter 7 fills WHERE id = ?. An id that matches no row updates nothing and raises no
        // error.
        statement.bindLong(7, entity.id)
      }
    }
  }

  /**
   * OR IGNORE writes nothing on a clash with the unique nombre; insertAndReturnId then gives -1.
   */
  public override suspend fun insertar(marca: Marca): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfMarca.insertAndReturnId(_connection, marca)
    _result
  }

  /**
   * handle runs the UPDATE in a write transaction. Its count of changed rows is dropped, so the
   * caller cannot tell whether the id existed.
   */
  public override suspend fun actualizar(marca: Marca): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfMarca.handle(_connection, marca)
  }

  public override fun observarActivas(): Flow<List<Marca>> {
    val _sql: String = "SELECT * FROM marcas WHERE activo = 1 ORDER BY nombre COLLATE NOCASE"
    // createFlow reruns the query and emits a fresh list each time the marcas table is written.
    // The false argument asks for no transaction around the read.
    return createFlow(__db, false, arrayOf("marcas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once, before the loop, so the mapping does not depend on
        // the column order of SELECT *. A missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Marca> = mutableListOf()
        // Each step moves to the next row. With no active marcas the loop ends at once and the
        // list is empty, never null.
        while (_stmt.step()) {
          val _item: Marca
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpActivo: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true; only 0 reads as false.
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _item = Marca(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activas(limite: Int): List<Marca> {
    // LIMIT takes the bound limite: 0 gives an empty list, and in SQLite a negative value means no
    // limit. Example: five active marcas with limite 3 give the first three by name, ignoring
    // ASCII case.
    val _sql: String = "SELECT * FROM marcas WHERE activo = 1 ORDER BY nombre COLLATE NOCASE LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limite is widened to Long for binding; no range check is done here.
        _stmt.bindLong(_argIndex, limite.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Marca> = mutableListOf()
        while (_stmt.step()) {
          val _item: Marca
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
          _item = Marca(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun todas(): List<Marca> {
    // Unlike observarActivas, this includes inactive marcas, mixed with the active ones in name
    // order.
    val _sql: String = "SELECT * FROM marcas ORDER BY nombre COLLATE NOCASE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Marca> = mutableListOf()
        while (_stmt.step()) {
          val _item: Marca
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
          _item = Marca(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun porId(id: Long): Marca? {
    // Only one step is taken, so at most the first matching row is read; when no row has the id,
    // the result is null.
    val _sql: String = "SELECT * FROM marcas WHERE id = ?"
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
        val _result: Marca?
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
          _result = Marca(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun porNombre(nombre: String): Marca? {
    // COLLATE NOCASE folds only ASCII letters: "acme" finds "ACME", but "Á" and "á" do not match
    // each other. Only the first matching row is read.
    val _sql: String = "SELECT * FROM marcas WHERE nombre = ? COLLATE NOCASE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, nombre)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Marca?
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
          _result = Marca(_tmpId,_tmpNombre,_tmpBusqueda,_tmpActivo,_tmpCreadoEn,_tmpActualizadoEn)
        } else {
          // No marca with that name gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun borrar(id: Long): Unit {
    // Runs in a write transaction. An id that matches no row deletes nothing and does not throw.
    val _sql: String = "DELETE FROM marcas WHERE id = ?"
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

  public override suspend fun articulosDeLaMarca(id: Long): Int {
    // Counts only articles whose marca_id equals id. The result is 0 both for an unused marca and
    // for an id that does not exist.
    val _sql: String = "SELECT COUNT(*) FROM articulos WHERE marca_id = ?"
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
     * Empty because Marca's fields are Long, String or a Boolean stored as 0/1, which bind without
     * converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
