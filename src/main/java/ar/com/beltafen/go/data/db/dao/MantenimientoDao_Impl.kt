/*
 * Runs the catalog maintenance counts and bulk deletes against the Room database in __db. Each
 * method prepares one fixed SQL statement on the connection that performSuspending lends for that
 * call, and closes it in a finally block even when step throws. Counts take a read-only connection
 * without a transaction; deletes take a writable connection inside a transaction. No method calls
 * another, so a count taken before a delete matches what the delete removes only if nothing writes
 * to these tables in between.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MantenimientoDao_Impl(
  __db: RoomDatabase,
) : MantenimientoDao {
  /**
   * Set once in init and shared by every method; the class keeps no other state.
   */
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  public override suspend fun cantidadArticulos(): Int {
    val _sql: String = "SELECT COUNT(*) FROM articulos"
    // The flags ask for a read-only connection and no transaction. COUNT(*) comes back as a Long,
    // and toInt keeps only its low 32 bits, so a count above Int.MAX_VALUE would wrap to a
    // different number.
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

  public override suspend fun cantidadRubros(): Int {
    val _sql: String = "SELECT COUNT(*) FROM rubros"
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

  public override suspend fun cantidadMarcas(): Int {
    val _sql: String = "SELECT COUNT(*) FROM marcas"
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

  public override suspend fun rubrosSinUso(): Int {
    // The IS NOT NULL filter is needed because NOT IN is NULL for every rubro once the subquery
    // yields a NULL, which would make the count 0. Example: rubros 1, 2 and 3, with articles whose
    // rubro_id is 1 and NULL, give 2, for rubros 2 and 3.
    val _sql: String = "SELECT COUNT(*) FROM rubros WHERE id NOT IN (SELECT rubro_id FROM articulos WHERE rubro_id IS NOT NULL)"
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

  public override suspend fun marcasSinUso(): Int {
    // Same NULL guard and counting as rubrosSinUso, applied to marcas through marca_id.
    val _sql: String = "SELECT COUNT(*) FROM marcas WHERE id NOT IN (SELECT marca_id FROM articulos WHERE marca_id IS NOT NULL)"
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

  public override suspend fun movimientosDeArticulosVivos(): Int {
    // Movements whose articulo_id is NULL or matches no current article are not counted, so the
    // result can be lower than the table's row count.
    val _sql: String = "SELECT COUNT(*) FROM stock_movimientos WHERE articulo_id IN (SELECT id FROM articulos)"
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
   * stock_movimientos and reposicion_items rows of the articles go with them (ON DELETE CASCADE).
   */
  public override suspend fun borrarArticulos(): Unit {
    val _sql: String = "DELETE FROM articulos"
    // The flags ask for a writable connection inside a transaction; one step runs the DELETE, and
    // the number of removed rows is not reported.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Articles keep existing with rubro_id set to NULL (ON DELETE SET NULL).
   */
  public override suspend fun borrarRubros(): Unit {
    val _sql: String = "DELETE FROM rubros"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun borrarMarcas(): Unit {
    val _sql: String = "DELETE FROM marcas"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun borrarRubrosSinUso(): Unit {
    // Deletes exactly the rows that rubrosSinUso counts, with the same NULL guard, so a rubro that
    // any article still uses stays. When there are no unused rubros it deletes nothing and does
    // not fail.
    val _sql: String = "DELETE FROM rubros WHERE id NOT IN (SELECT rubro_id FROM articulos WHERE rubro_id IS NOT NULL)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun borrarMarcasSinUso(): Unit {
    val _sql: String = "DELETE FROM marcas WHERE id NOT IN (SELECT marca_id FROM articulos WHERE marca_id IS NOT NULL)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because every result here is an Int count or Unit, so no type converters are needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
