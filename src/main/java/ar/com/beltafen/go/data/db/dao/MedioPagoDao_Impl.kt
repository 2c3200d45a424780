package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.entity.MedioPago
import javax.annotation.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MedioPagoDao_Impl(
  __db: RoomDatabase,
) : MedioPagoDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMedioPago: EntityInsertAdapter<MedioPago>

  private val __updateAdapterOfMedioPago: EntityDeleteOrUpdateAdapter<MedioPago>
  init {
    this.__db = __db
    this.__insertAdapterOfMedioPago = object : EntityInsertAdapter<MedioPago>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `medios_pago` (`id`,`nombre`,`tipo`,`afecta_caja`,`orden`,`activo`,`es_sistema`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MedioPago) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.tipo)
        val _tmp: Int = if (entity.afectaCaja) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.orden.toLong())
        val _tmp_1: Int = if (entity.activo) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.esSistema) 1 else 0
        statement.bindLong(7, _tmp_2.toLong())
      }
    }
    this.__updateAdapterOfMedioPago = object : EntityDeleteOrUpdateAdapter<MedioPago>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `medios_pago` SET `id` = ?,`nombre` = ?,`tipo` = ?,`afecta_caja` = ?,`orden` = ?,`activo` = ?,`es_sistema` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MedioPago) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.tipo)
        val _tmp: Int = if (entity.afectaCaja) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.orden.toLong())
        val _tmp_1: Int = if (entity.activo) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.esSistema) 1 else 0
        statement.bindLong(7, _tmp_2.toLong())
        statement.bindLong(8, entity.id)
      }
    }
  }

  public override suspend fun insertar(medio: MedioPago): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfMedioPago.insertAndReturnId(_connection, medio)
    _result
  }

  public override suspend fun actualizar(medio: MedioPago): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfMedioPago.handle(_connection, medio)
  }

  public override fun observarActivos(): Flow<List<MedioPago>> {
    val _sql: String = "SELECT * FROM medios_pago WHERE activo = 1 ORDER BY orden, nombre"
    return createFlow(__db, false, arrayOf("medios_pago")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfAfectaCaja: Int = getColumnIndexOrThrow(_stmt, "afecta_caja")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfEsSistema: Int = getColumnIndexOrThrow(_stmt, "es_sistema")
        val _result: MutableList<MedioPago> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedioPago
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpAfectaCaja: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAfectaCaja).toInt()
          _tmpAfectaCaja = _tmp != 0
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpEsSistema: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEsSistema).toInt()
          _tmpEsSistema = _tmp_2 != 0
          _item =
              MedioPago(_tmpId,_tmpNombre,_tmpTipo,_tmpAfectaCaja,_tmpOrden,_tmpActivo,_tmpEsSistema)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observarTodos(): Flow<List<MedioPago>> {
    val _sql: String = "SELECT * FROM medios_pago ORDER BY activo DESC, orden, nombre"
    return createFlow(__db, false, arrayOf("medios_pago")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfAfectaCaja: Int = getColumnIndexOrThrow(_stmt, "afecta_caja")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfEsSistema: Int = getColumnIndexOrThrow(_stmt, "es_sistema")
        val _result: MutableList<MedioPago> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedioPago
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpAfectaCaja: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAfectaCaja).toInt()
          _tmpAfectaCaja = _tmp != 0
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpEsSistema: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEsSistema).toInt()
          _tmpEsSistema = _tmp_2 != 0
          _item =
              MedioPago(_tmpId,_tmpNombre,_tmpTipo,_tmpAfectaCaja,_tmpOrden,_tmpActivo,_tmpEsSistema)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activos(): List<MedioPago> {
    val _sql: String = "SELECT * FROM medios_pago WHERE activo = 1 ORDER BY orden, nombre"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfAfectaCaja: Int = getColumnIndexOrThrow(_stmt, "afecta_caja")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfEsSistema: Int = getColumnIndexOrThrow(_stmt, "es_sistema")
        val _result: MutableList<MedioPago> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedioPago
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpAfectaCaja: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAfectaCaja).toInt()
          _tmpAfectaCaja = _tmp != 0
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpEsSistema: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEsSistema).toInt()
          _tmpEsSistema = _tmp_2 != 0
          _item =
              MedioPago(_tmpId,_tmpNombre,_tmpTipo,_tmpAfectaCaja,_tmpOrden,_tmpActivo,_tmpEsSistema)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun porId(id: Long): MedioPago? {
    val _sql: String = "SELECT * FROM medios_pago WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfAfectaCaja: Int = getColumnIndexOrThrow(_stmt, "afecta_caja")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfEsSistema: Int = getColumnIndexOrThrow(_stmt, "es_sistema")
        val _result: MedioPago?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpAfectaCaja: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAfectaCaja).toInt()
          _tmpAfectaCaja = _tmp != 0
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpEsSistema: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEsSistema).toInt()
          _tmpEsSistema = _tmp_2 != 0
          _result =
              MedioPago(_tmpId,_tmpNombre,_tmpTipo,_tmpAfectaCaja,_tmpOrden,_tmpActivo,_tmpEsSistema)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun cuentaCorriente(): MedioPago? {
    val _sql: String =
        "SELECT * FROM medios_pago WHERE tipo = 'CUENTA_CORRIENTE' AND activo = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfAfectaCaja: Int = getColumnIndexOrThrow(_stmt, "afecta_caja")
        val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfEsSistema: Int = getColumnIndexOrThrow(_stmt, "es_sistema")
        val _result: MedioPago?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpAfectaCaja: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAfectaCaja).toInt()
          _tmpAfectaCaja = _tmp != 0
          val _tmpOrden: Int
          _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpEsSistema: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEsSistema).toInt()
          _tmpEsSistema = _tmp_2 != 0
          _result =
              MedioPago(_tmpId,_tmpNombre,_tmpTipo,_tmpAfectaCaja,_tmpOrden,_tmpActivo,_tmpEsSistema)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun usosEnVentas(id: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM venta_pagos WHERE medio_pago_id = ?"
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

  public override suspend fun borrar(id: Long): Unit {
    val _sql: String = "DELETE FROM medios_pago WHERE id = ? AND es_sistema = 0"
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
