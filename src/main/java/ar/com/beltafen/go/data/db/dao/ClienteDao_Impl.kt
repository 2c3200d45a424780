package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.entity.Cliente
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ClienteDao_Impl(
  __db: RoomDatabase,
) : ClienteDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCliente: EntityInsertAdapter<Cliente>

  private val __updateAdapterOfCliente: EntityDeleteOrUpdateAdapter<Cliente>
  init {
    this.__db = __db
    this.__insertAdapterOfCliente = object : EntityInsertAdapter<Cliente>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `clientes` (`id`,`codigo`,`nombre`,`documento`,`telefono`,`direccion`,`observaciones`,`condicion_iva`,`saldo_cent`,`es_consumidor_final`,`activo`,`busqueda`,`creado_en`,`actualizado_en`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Cliente) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.codigo)
        statement.bindText(3, entity.nombre)
        val _tmpDocumento: String? = entity.documento
        if (_tmpDocumento == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDocumento)
        }
        val _tmpTelefono: String? = entity.telefono
        if (_tmpTelefono == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTelefono)
        }
        val _tmpDireccion: String? = entity.direccion
        if (_tmpDireccion == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDireccion)
        }
        val _tmpObservaciones: String? = entity.observaciones
        if (_tmpObservaciones == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpObservaciones)
        }
        statement.bindText(8, entity.condicionIva)
        statement.bindLong(9, entity.saldoCent)
        val _tmp: Int = if (entity.esConsumidorFinal) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.activo) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindText(12, entity.busqueda)
        statement.bindLong(13, entity.creadoEn)
        statement.bindLong(14, entity.actualizadoEn)
      }
    }
    this.__updateAdapterOfCliente = object : EntityDeleteOrUpdateAdapter<Cliente>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `clientes` SET `id` = ?,`codigo` = ?,`nombre` = ?,`documento` = ?,`telefono` = ?,`direccion` = ?,`observaciones` = ?,`condicion_iva` = ?,`saldo_cent` = ?,`es_consumidor_final` = ?,`activo` = ?,`busqueda` = ?,`creado_en` = ?,`actualizado_en` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Cliente) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.codigo)
        statement.bindText(3, entity.nombre)
        val _tmpDocumento: String? = entity.documento
        if (_tmpDocumento == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDocumento)
        }
        val _tmpTelefono: String? = entity.telefono
        if (_tmpTelefono == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTelefono)
        }
        val _tmpDireccion: String? = entity.direccion
        if (_tmpDireccion == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDireccion)
        }
        val _tmpObservaciones: String? = entity.observaciones
        if (_tmpObservaciones == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpObservaciones)
        }
        statement.bindText(8, entity.condicionIva)
        statement.bindLong(9, entity.saldoCent)
        val _tmp: Int = if (entity.esConsumidorFinal) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.activo) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindText(12, entity.busqueda)
        statement.bindLong(13, entity.creadoEn)
        statement.bindLong(14, entity.actualizadoEn)
        statement.bindLong(15, entity.id)
      }
    }
  }

  public override suspend fun insertar(cliente: Cliente): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfCliente.insertAndReturnId(_connection, cliente)
    _result
  }

  public override suspend fun actualizar(cliente: Cliente): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfCliente.handle(_connection, cliente)
  }

  public override suspend fun porId(id: Long): Cliente? {
    val _sql: String = "SELECT * FROM clientes WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfDocumento: Int = getColumnIndexOrThrow(_stmt, "documento")
        val _columnIndexOfTelefono: Int = getColumnIndexOrThrow(_stmt, "telefono")
        val _columnIndexOfDireccion: Int = getColumnIndexOrThrow(_stmt, "direccion")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCondicionIva: Int = getColumnIndexOrThrow(_stmt, "condicion_iva")
        val _columnIndexOfSaldoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_cent")
        val _columnIndexOfEsConsumidorFinal: Int = getColumnIndexOrThrow(_stmt, "es_consumidor_final")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Cliente?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpDocumento: String?
          if (_stmt.isNull(_columnIndexOfDocumento)) {
            _tmpDocumento = null
          } else {
            _tmpDocumento = _stmt.getText(_columnIndexOfDocumento)
          }
          val _tmpTelefono: String?
          if (_stmt.isNull(_columnIndexOfTelefono)) {
            _tmpTelefono = null
          } else {
            _tmpTelefono = _stmt.getText(_columnIndexOfTelefono)
          }
          val _tmpDireccion: String?
          if (_stmt.isNull(_columnIndexOfDireccion)) {
            _tmpDireccion = null
          } else {
            _tmpDireccion = _stmt.getText(_columnIndexOfDireccion)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          val _tmpCondicionIva: String
          _tmpCondicionIva = _stmt.getText(_columnIndexOfCondicionIva)
          val _tmpSaldoCent: Long
          _tmpSaldoCent = _stmt.getLong(_columnIndexOfSaldoCent)
          val _tmpEsConsumidorFinal: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsConsumidorFinal).toInt()
          _tmpEsConsumidorFinal = _tmp != 0
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Cliente(_tmpId,_tmpCodigo,_tmpNombre,_tmpDocumento,_tmpTelefono,_tmpDireccion,_tmpObservaciones,_tmpCondicionIva,_tmpSaldoCent,_tmpEsConsumidorFinal,_tmpActivo,_tmpBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observarPorId(id: Long): Flow<Cliente?> {
    val _sql: String = "SELECT * FROM clientes WHERE id = ?"
    return createFlow(__db, false, arrayOf("clientes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfDocumento: Int = getColumnIndexOrThrow(_stmt, "documento")
        val _columnIndexOfTelefono: Int = getColumnIndexOrThrow(_stmt, "telefono")
        val _columnIndexOfDireccion: Int = getColumnIndexOrThrow(_stmt, "direccion")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCondicionIva: Int = getColumnIndexOrThrow(_stmt, "condicion_iva")
        val _columnIndexOfSaldoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_cent")
        val _columnIndexOfEsConsumidorFinal: Int = getColumnIndexOrThrow(_stmt, "es_consumidor_final")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Cliente?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpDocumento: String?
          if (_stmt.isNull(_columnIndexOfDocumento)) {
            _tmpDocumento = null
          } else {
            _tmpDocumento = _stmt.getText(_columnIndexOfDocumento)
          }
          val _tmpTelefono: String?
          if (_stmt.isNull(_columnIndexOfTelefono)) {
            _tmpTelefono = null
          } else {
            _tmpTelefono = _stmt.getText(_columnIndexOfTelefono)
          }
          val _tmpDireccion: String?
          if (_stmt.isNull(_columnIndexOfDireccion)) {
            _tmpDireccion = null
          } else {
            _tmpDireccion = _stmt.getText(_columnIndexOfDireccion)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          val _tmpCondicionIva: String
          _tmpCondicionIva = _stmt.getText(_columnIndexOfCondicionIva)
          val _tmpSaldoCent: Long
          _tmpSaldoCent = _stmt.getLong(_columnIndexOfSaldoCent)
          val _tmpEsConsumidorFinal: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsConsumidorFinal).toInt()
          _tmpEsConsumidorFinal = _tmp != 0
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Cliente(_tmpId,_tmpCodigo,_tmpNombre,_tmpDocumento,_tmpTelefono,_tmpDireccion,_tmpObservaciones,_tmpCondicionIva,_tmpSaldoCent,_tmpEsConsumidorFinal,_tmpActivo,_tmpBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun porCodigo(codigo: String): Cliente? {
    val _sql: String = "SELECT * FROM clientes WHERE codigo = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, codigo)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfDocumento: Int = getColumnIndexOrThrow(_stmt, "documento")
        val _columnIndexOfTelefono: Int = getColumnIndexOrThrow(_stmt, "telefono")
        val _columnIndexOfDireccion: Int = getColumnIndexOrThrow(_stmt, "direccion")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCondicionIva: Int = getColumnIndexOrThrow(_stmt, "condicion_iva")
        val _columnIndexOfSaldoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_cent")
        val _columnIndexOfEsConsumidorFinal: Int = getColumnIndexOrThrow(_stmt, "es_consumidor_final")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Cliente?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpDocumento: String?
          if (_stmt.isNull(_columnIndexOfDocumento)) {
            _tmpDocumento = null
          } else {
            _tmpDocumento = _stmt.getText(_columnIndexOfDocumento)
          }
          val _tmpTelefono: String?
          if (_stmt.isNull(_columnIndexOfTelefono)) {
            _tmpTelefono = null
          } else {
            _tmpTelefono = _stmt.getText(_columnIndexOfTelefono)
          }
          val _tmpDireccion: String?
          if (_stmt.isNull(_columnIndexOfDireccion)) {
            _tmpDireccion = null
          } else {
            _tmpDireccion = _stmt.getText(_columnIndexOfDireccion)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          val _tmpCondicionIva: String
          _tmpCondicionIva = _stmt.getText(_columnIndexOfCondicionIva)
          val _tmpSaldoCent: Long
          _tmpSaldoCent = _stmt.getLong(_columnIndexOfSaldoCent)
          val _tmpEsConsumidorFinal: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsConsumidorFinal).toInt()
          _tmpEsConsumidorFinal = _tmp != 0
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Cliente(_tmpId,_tmpCodigo,_tmpNombre,_tmpDocumento,_tmpTelefono,_tmpDireccion,_tmpObservaciones,_tmpCondicionIva,_tmpSaldoCent,_tmpEsConsumidorFinal,_tmpActivo,_tmpBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun buscar(clave: String, soloActivos: Int, limite: Int, desde: Int): List<Cliente> {
    val _sql: String = "SELECT * FROM clientes WHERE (? = 0 OR activo = 1) AND (? = '' OR busqueda LIKE '%' || ? || '%') ORDER BY nombre LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, soloActivos.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, clave)
        _argIndex = 3
        _stmt.bindText(_argIndex, clave)
        _argIndex = 4
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 5
        _stmt.bindLong(_argIndex, desde.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfDocumento: Int = getColumnIndexOrThrow(_stmt, "documento")
        val _columnIndexOfTelefono: Int = getColumnIndexOrThrow(_stmt, "telefono")
        val _columnIndexOfDireccion: Int = getColumnIndexOrThrow(_stmt, "direccion")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCondicionIva: Int = getColumnIndexOrThrow(_stmt, "condicion_iva")
        val _columnIndexOfSaldoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_cent")
        val _columnIndexOfEsConsumidorFinal: Int = getColumnIndexOrThrow(_stmt, "es_consumidor_final")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Cliente> = mutableListOf()
        while (_stmt.step()) {
          val _item: Cliente
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpDocumento: String?
          if (_stmt.isNull(_columnIndexOfDocumento)) {
            _tmpDocumento = null
          } else {
            _tmpDocumento = _stmt.getText(_columnIndexOfDocumento)
          }
          val _tmpTelefono: String?
          if (_stmt.isNull(_columnIndexOfTelefono)) {
            _tmpTelefono = null
          } else {
            _tmpTelefono = _stmt.getText(_columnIndexOfTelefono)
          }
          val _tmpDireccion: String?
          if (_stmt.isNull(_columnIndexOfDireccion)) {
            _tmpDireccion = null
          } else {
            _tmpDireccion = _stmt.getText(_columnIndexOfDireccion)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          val _tmpCondicionIva: String
          _tmpCondicionIva = _stmt.getText(_columnIndexOfCondicionIva)
          val _tmpSaldoCent: Long
          _tmpSaldoCent = _stmt.getLong(_columnIndexOfSaldoCent)
          val _tmpEsConsumidorFinal: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsConsumidorFinal).toInt()
          _tmpEsConsumidorFinal = _tmp != 0
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _item = Cliente(_tmpId,_tmpCodigo,_tmpNombre,_tmpDocumento,_tmpTelefono,_tmpDireccion,_tmpObservaciones,_tmpCondicionIva,_tmpSaldoCent,_tmpEsConsumidorFinal,_tmpActivo,_tmpBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun fijarSaldo(id: Long, saldo: Long, cuando: Long): Unit {
    val _sql: String = "UPDATE clientes SET saldo_cent = ?, actualizado_en = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, saldo)
        _argIndex = 2
        _stmt.bindLong(_argIndex, cuando)
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observarDeudaTotal(): Flow<Long> {
    val _sql: String = "SELECT COALESCE(SUM(saldo_cent), 0) FROM clientes WHERE saldo_cent > 0"
    return createFlow(__db, false, arrayOf("clientes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observarDeudores(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM clientes WHERE saldo_cent > 0"
    return createFlow(__db, false, arrayOf("clientes")) { _connection ->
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

  public override fun observarTotalActivos(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM clientes WHERE activo = 1"
    return createFlow(__db, false, arrayOf("clientes")) { _connection ->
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
   * Every code made only of digits counts, whatever its length, the consumidor final's "1" and
   * inactive clients included, so the next code proposed is never taken.
   */
  public override suspend fun maximoCodigoNumerico(): Long? {
    val _sql: String = "SELECT MAX(CAST(codigo AS INTEGER)) FROM clientes WHERE codigo GLOB '[0-9]*' AND codigo NOT GLOB '*[^0-9]*'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun conSaldo(): List<Cliente> {
    val _sql: String = "SELECT * FROM clientes WHERE saldo_cent != 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfDocumento: Int = getColumnIndexOrThrow(_stmt, "documento")
        val _columnIndexOfTelefono: Int = getColumnIndexOrThrow(_stmt, "telefono")
        val _columnIndexOfDireccion: Int = getColumnIndexOrThrow(_stmt, "direccion")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCondicionIva: Int = getColumnIndexOrThrow(_stmt, "condicion_iva")
        val _columnIndexOfSaldoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_cent")
        val _columnIndexOfEsConsumidorFinal: Int = getColumnIndexOrThrow(_stmt, "es_consumidor_final")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Cliente> = mutableListOf()
        while (_stmt.step()) {
          val _item: Cliente
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpDocumento: String?
          if (_stmt.isNull(_columnIndexOfDocumento)) {
            _tmpDocumento = null
          } else {
            _tmpDocumento = _stmt.getText(_columnIndexOfDocumento)
          }
          val _tmpTelefono: String?
          if (_stmt.isNull(_columnIndexOfTelefono)) {
            _tmpTelefono = null
          } else {
            _tmpTelefono = _stmt.getText(_columnIndexOfTelefono)
          }
          val _tmpDireccion: String?
          if (_stmt.isNull(_columnIndexOfDireccion)) {
            _tmpDireccion = null
          } else {
            _tmpDireccion = _stmt.getText(_columnIndexOfDireccion)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          val _tmpCondicionIva: String
          _tmpCondicionIva = _stmt.getText(_columnIndexOfCondicionIva)
          val _tmpSaldoCent: Long
          _tmpSaldoCent = _stmt.getLong(_columnIndexOfSaldoCent)
          val _tmpEsConsumidorFinal: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsConsumidorFinal).toInt()
          _tmpEsConsumidorFinal = _tmp != 0
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _item = Cliente(_tmpId,_tmpCodigo,_tmpNombre,_tmpDocumento,_tmpTelefono,_tmpDireccion,_tmpObservaciones,_tmpCondicionIva,_tmpSaldoCent,_tmpEsConsumidorFinal,_tmpActivo,_tmpBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun consumidorFinal(): Cliente? {
    val _sql: String = "SELECT * FROM clientes WHERE es_consumidor_final = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfDocumento: Int = getColumnIndexOrThrow(_stmt, "documento")
        val _columnIndexOfTelefono: Int = getColumnIndexOrThrow(_stmt, "telefono")
        val _columnIndexOfDireccion: Int = getColumnIndexOrThrow(_stmt, "direccion")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfCondicionIva: Int = getColumnIndexOrThrow(_stmt, "condicion_iva")
        val _columnIndexOfSaldoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_cent")
        val _columnIndexOfEsConsumidorFinal: Int = getColumnIndexOrThrow(_stmt, "es_consumidor_final")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Cliente?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpDocumento: String?
          if (_stmt.isNull(_columnIndexOfDocumento)) {
            _tmpDocumento = null
          } else {
            _tmpDocumento = _stmt.getText(_columnIndexOfDocumento)
          }
          val _tmpTelefono: String?
          if (_stmt.isNull(_columnIndexOfTelefono)) {
            _tmpTelefono = null
          } else {
            _tmpTelefono = _stmt.getText(_columnIndexOfTelefono)
          }
          val _tmpDireccion: String?
          if (_stmt.isNull(_columnIndexOfDireccion)) {
            _tmpDireccion = null
          } else {
            _tmpDireccion = _stmt.getText(_columnIndexOfDireccion)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          val _tmpCondicionIva: String
          _tmpCondicionIva = _stmt.getText(_columnIndexOfCondicionIva)
          val _tmpSaldoCent: Long
          _tmpSaldoCent = _stmt.getLong(_columnIndexOfSaldoCent)
          val _tmpEsConsumidorFinal: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEsConsumidorFinal).toInt()
          _tmpEsConsumidorFinal = _tmp != 0
          val _tmpActivo: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp_1 != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Cliente(_tmpId,_tmpCodigo,_tmpNombre,_tmpDocumento,_tmpTelefono,_tmpDireccion,_tmpObservaciones,_tmpCondicionIva,_tmpSaldoCent,_tmpEsConsumidorFinal,_tmpActivo,_tmpBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun cantidadRegistrados(): Int {
    val _sql: String = "SELECT COUNT(*) FROM clientes WHERE es_consumidor_final = 0 AND activo = 1"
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
