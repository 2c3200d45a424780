package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.entity.Numerador
import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class NumeradorDao_Impl(
  __db: RoomDatabase,
) : NumeradorDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfNumerador: EntityInsertAdapter<Numerador>
  init {
    this.__db = __db
    this.__insertAdapterOfNumerador = object : EntityInsertAdapter<Numerador>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `numeradores` (`clave`,`punto_venta`,`proximo`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Numerador) {
        statement.bindText(1, entity.clave)
        statement.bindText(2, entity.puntoVenta)
        statement.bindLong(3, entity.proximo)
      }
    }
  }

  public override suspend fun crearSiFalta(numerador: Numerador): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfNumerador.insert(_connection, numerador)
  }

  public override suspend fun porClave(clave: String): Numerador? {
    val _sql: String = "SELECT * FROM numeradores WHERE clave = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, clave)
        val _columnIndexOfClave: Int = getColumnIndexOrThrow(_stmt, "clave")
        val _columnIndexOfPuntoVenta: Int = getColumnIndexOrThrow(_stmt, "punto_venta")
        val _columnIndexOfProximo: Int = getColumnIndexOrThrow(_stmt, "proximo")
        val _result: Numerador?
        if (_stmt.step()) {
          val _tmpClave: String
          _tmpClave = _stmt.getText(_columnIndexOfClave)
          val _tmpPuntoVenta: String
          _tmpPuntoVenta = _stmt.getText(_columnIndexOfPuntoVenta)
          val _tmpProximo: Long
          _tmpProximo = _stmt.getLong(_columnIndexOfProximo)
          _result = Numerador(_tmpClave,_tmpPuntoVenta,_tmpProximo)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun fijarProximo(clave: String, proximo: Long): Unit {
    val _sql: String = "UPDATE numeradores SET proximo = ? WHERE clave = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, proximo)
        _argIndex = 2
        _stmt.bindText(_argIndex, clave)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun fijarPuntoVenta(puntoVenta: String): Unit {
    val _sql: String = "UPDATE numeradores SET punto_venta = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, puntoVenta)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
