/*
 * Implements CajaDao on Room's RoomDatabase for cash-register sessions (the cajas table) and their
 * movements (caja_movimientos). Writes go through three statement adapters that are built once in
 * init and reused: two inserts and one update. Reads prepare SQL on a connection and map columns
 * into Caja, CajaMovimiento or TotalPorMedio objects. Suspending methods run through
 * performSuspending, writes inside a transaction and reads as read-only, while the observar
 * methods return Flows from createFlow that re-run their query when the listed tables change.
 * Amounts are Long cents that the aggregate queries sum in SQL, and each statement prepared here
 * is closed in a finally block.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement

import ar.com.beltafen.go.data.db.TotalPorMedio
import ar.com.beltafen.go.data.db.entity.Caja
import ar.com.beltafen.go.data.db.entity.CajaMovimiento

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Every method either delegates to one of the adapters below or prepares, steps and closes its own
 * statement, so the class keeps no state beyond the database handle and the adapters.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "SUBTYPE_IS_NOT_SUBTYPE", "UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER")
public class CajaDao_Impl(
  __db: RoomDatabase,
) : CajaDao {
  /**
   * Database handle passed to every performSuspending and createFlow call; it supplies the
   * connections the statements run on.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter for Caja rows, shared by insertar; its SQL and binding code are fixed in init.
   */
  private val __insertAdapterOfCaja: EntityInsertAdapter<Caja>

  /**
   * Insert adapter for CajaMovimiento rows, shared by insertarMovimiento and insertarMovimientos.
   */
  private val __insertAdapterOfCajaMovimiento: EntityInsertAdapter<CajaMovimiento>

  /**
   * Update adapter for Caja rows, keyed by id; used only by actualizar.
   */
  private val __updateAdapterOfCaja: EntityDeleteOrUpdateAdapter<Caja>
  init {
    this.__db = __db
    this.__insertAdapterOfCaja = object : EntityInsertAdapter<Caja>() {
      // nullif(?, 0) turns an id of 0 into NULL, so the key is left for the database to assign,
      // while a nonzero id is stored as given. OR ABORT makes a constraint conflict fail the
      // statement with an error instead of replacing or skipping the row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `cajas` (`id`,`numero`,`fecha_apertura`,`dia_apertura`,`fecha_cierre`,`saldo_inicial_cent`,`saldo_contado_cent`,`saldo_teorico_cent`,`estado`,`observaciones`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes 1 to 10 must follow the column list in createQuery exactly; adding or
      // reordering a column means changing both together.
      protected override fun bind(statement: SQLiteStatement, entity: Caja) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.numero)
        statement.bindLong(3, entity.fechaApertura)
        statement.bindText(4, entity.diaApertura)
        // Nullable properties are bound with bindNull when they are null, because bindLong and
        // bindText take only non-null values; fechaCierre, the two saldo fields and observaciones
        // are the nullable ones here.
        val _tmpFechaCierre: Long? = entity.fechaCierre
        if (_tmpFechaCierre == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpFechaCierre)
        }
        statement.bindLong(6, entity.saldoInicialCent)
        val _tmpSaldoContadoCent: Long? = entity.saldoContadoCent
        if (_tmpSaldoContadoCent == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpSaldoContadoCent)
        }
        val _tmpSaldoTeoricoCent: Long? = entity.saldoTeoricoCent
        if (_tmpSaldoTeoricoCent == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpSaldoTeoricoCent)
        }
        statement.bindText(9, entity.estado)
        val _tmpObservaciones: String? = entity.observaciones
        if (_tmpObservaciones == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpObservaciones)
        }
      }
    }
    this.__insertAdapterOfCajaMovimiento = object : EntityInsertAdapter<CajaMovimiento>() {
      // Works like the Caja insert: an id of 0 becomes NULL through nullif, and a conflict aborts
      // the statement. The thirteen placeholders follow the column order listed.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `caja_movimientos` (`id`,`caja_id`,`fecha`,`dia`,`tipo`,`concepto`,`medio_pago_id`,`medio_nombre`,`importe_cent`,`comprobante_tipo`,`comprobante_numero`,`referencia_id`,`observaciones`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CajaMovimiento) {
        // Binding id at index 1 is what feeds nullif(?, 0); a new movement built with id 0
        // therefore gets a fresh key.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.cajaId)
        statement.bindLong(3, entity.fecha)
        statement.bindText(4, entity.dia)
        statement.bindText(5, entity.tipo)
        statement.bindText(6, entity.concepto)
        // medioPagoId, medioNombre, the two comprobante fields, referenciaId and observaciones may
        // be null and go through bindNull; cajaId, fecha, dia, tipo, concepto and importeCent are
        // always bound with a value.
        val _tmpMedioPagoId: Long? = entity.medioPagoId
        if (_tmpMedioPagoId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpMedioPagoId)
        }
        val _tmpMedioNombre: String? = entity.medioNombre
        if (_tmpMedioNombre == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpMedioNombre)
        }
        statement.bindLong(9, entity.importeCent)
        val _tmpComprobanteTipo: String? = entity.comprobanteTipo
        if (_tmpComprobanteTipo == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpComprobanteTipo)
        }
        val _tmpComprobanteNumero: String? = entity.comprobanteNumero
        if (_tmpComprobanteNumero == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpComprobanteNumero)
        }
        val _tmpReferenciaId: Long? = entity.referenciaId
        if (_tmpReferenciaId == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpReferenciaId)
        }
        val _tmpObservaciones: String? = entity.observaciones
        if (_tmpObservaciones == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpObservaciones)
        }
      }
    }
    this.__updateAdapterOfCaja = object : EntityDeleteOrUpdateAdapter<Caja>() {
      // Every column, id included, is rewritten from the entity, and the row is located by the id
      // bound last. If no row has that id, the statement matches nothing and changes nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `cajas` SET `id` = ?,`numero` = ?,`fecha_apertura` = ?,`dia_apertura` = ?,`fecha_cierre` = ?,`saldo_inicial_cent` = ?,`saldo_contado_cent` = ?,`saldo_teorico_cent` = ?,`estado` = ?,`observaciones` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Caja) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.numero)
        statement.bindLong(3, entity.fechaApertura)
        statement.bindText(4, entity.diaApertura)
        val _tmpFechaCierre: Long? = entity.fechaCierre
        if (_tmpFechaCierre == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpFechaCierre)
        }
        statement.bindLong(6, entity.saldoInicialCent)
        val _tmpSaldoContadoCent: Long? = entity.saldoContadoCent
        if (_tmpSaldoContadoCent == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpSaldoContadoCent)
        }
        val _tmpSaldoTeoricoCent: Long? = entity.saldoTeoricoCent
        if (_tmpSaldoTeoricoCent == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpSaldoTeoricoCent)
        }
        statement.bindText(9, entity.estado)
        val _tmpObservaciones: String? = entity.observaciones
        if (_tmpObservaciones == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpObservaciones)
        }
        // Index 11 is the WHERE id = ? placeholder; it reuses entity.id, so a Caja can only update
        // the row whose key it already carries.
        statement.bindLong(11, entity.id)
      }
    }
  }

  /**
   * Runs the insert as a write (not read-only) inside a transaction and returns the row id
   * reported for the new row, which is the assigned key when the caja was built with id 0.
   */
  public override suspend fun insertar(caja: Caja): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCaja.insertAndReturnId(_connection, caja)
  }

  /**
   * Same path as insertar, but for a single movement; the returned Long is the new row id.
   */
  public override suspend fun insertarMovimiento(movimiento: CajaMovimiento): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCajaMovimiento.insertAndReturnId(_connection, movimiento)
  }

  /**
   * Inserts the whole list within a single transaction. If any row hits an abort, the error leaves
   * the block and the transaction is not committed, so none of the list is kept. An empty list
   * writes nothing.
   */
  public override suspend fun insertarMovimientos(movimientos: List<CajaMovimiento>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCajaMovimiento.insert(_connection, movimientos)
  }

  /**
   * Applies the update adapter inside a transaction. The count of affected rows is discarded, so
   * updating a caja that has no stored row raises no error.
   */
  public override suspend fun actualizar(caja: Caja): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCaja.handle(_connection, caja)
  }

  /**
   * Returns the open caja with the latest fecha_apertura. If several rows are 'ABIERTA', only the
   * newest comes back; if none is, the result is null.
   */
  public override suspend fun abierta(): Caja? {
    val _sql: String = "SELECT * FROM cajas WHERE estado = 'ABIERTA' ORDER BY fecha_apertura DESC LIMIT 1"
    // Read-only and without a transaction, because this is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name because the query uses SELECT *; a missing column
        // throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfFechaApertura: Int = getColumnIndexOrThrow(_stmt, "fecha_apertura")
        val _columnIndexOfDiaApertura: Int = getColumnIndexOrThrow(_stmt, "dia_apertura")
        val _columnIndexOfFechaCierre: Int = getColumnIndexOrThrow(_stmt, "fecha_cierre")
        val _columnIndexOfSaldoInicialCent: Int = getColumnIndexOrThrow(_stmt, "saldo_inicial_cent")
        val _columnIndexOfSaldoContadoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_contado_cent")
        val _columnIndexOfSaldoTeoricoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_teorico_cent")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        // step() advances to the first row and returns false when the query found nothing, which
        // selects the null branch below.
        val _result: Caja?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNumero: String
          _tmpNumero = _stmt.getText(_columnIndexOfNumero)
          val _tmpFechaApertura: Long
          _tmpFechaApertura = _stmt.getLong(_columnIndexOfFechaApertura)
          val _tmpDiaApertura: String
          _tmpDiaApertura = _stmt.getText(_columnIndexOfDiaApertura)
          // Nullable columns are tested with isNull first, because getLong would return 0 for a
          // NULL and a closed caja could not be told from one with a NULL fechaCierre.
          val _tmpFechaCierre: Long?
          if (_stmt.isNull(_columnIndexOfFechaCierre)) {
            _tmpFechaCierre = null
          } else {
            _tmpFechaCierre = _stmt.getLong(_columnIndexOfFechaCierre)
          }
          val _tmpSaldoInicialCent: Long
          _tmpSaldoInicialCent = _stmt.getLong(_columnIndexOfSaldoInicialCent)
          val _tmpSaldoContadoCent: Long?
          if (_stmt.isNull(_columnIndexOfSaldoContadoCent)) {
            _tmpSaldoContadoCent = null
          } else {
            _tmpSaldoContadoCent = _stmt.getLong(_columnIndexOfSaldoContadoCent)
          }
          val _tmpSaldoTeoricoCent: Long?
          if (_stmt.isNull(_columnIndexOfSaldoTeoricoCent)) {
            _tmpSaldoTeoricoCent = null
          } else {
            _tmpSaldoTeoricoCent = _stmt.getLong(_columnIndexOfSaldoTeoricoCent)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          // Named arguments tie each value to its Caja property, so this mapping does not depend
          // on the constructor's parameter order.
          _result = Caja(
            id = _tmpId,
            numero = _tmpNumero,
            fechaApertura = _tmpFechaApertura,
            diaApertura = _tmpDiaApertura,
            fechaCierre = _tmpFechaCierre,
            saldoInicialCent = _tmpSaldoInicialCent,
            saldoContadoCent = _tmpSaldoContadoCent,
            saldoTeoricoCent = _tmpSaldoTeoricoCent,
            estado = _tmpEstado,
            observaciones = _tmpObservaciones,
          )
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as abierta, but as a Flow that emits the newest open caja, or null,
   * again each time the cajas table changes.
   */
  public override fun observarAbierta(): Flow<Caja?> {
    val _sql: String = "SELECT * FROM cajas WHERE estado = 'ABIERTA' ORDER BY fecha_apertura DESC LIMIT 1"
    // The array lists the tables whose invalidation re-runs the block; changes to any other table
    // do not trigger a new emission here.
    return createFlow(__db, false, arrayOf("cajas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfFechaApertura: Int = getColumnIndexOrThrow(_stmt, "fecha_apertura")
        val _columnIndexOfDiaApertura: Int = getColumnIndexOrThrow(_stmt, "dia_apertura")
        val _columnIndexOfFechaCierre: Int = getColumnIndexOrThrow(_stmt, "fecha_cierre")
        val _columnIndexOfSaldoInicialCent: Int = getColumnIndexOrThrow(_stmt, "saldo_inicial_cent")
        val _columnIndexOfSaldoContadoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_contado_cent")
        val _columnIndexOfSaldoTeoricoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_teorico_cent")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _result: Caja?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNumero: String
          _tmpNumero = _stmt.getText(_columnIndexOfNumero)
          val _tmpFechaApertura: Long
          _tmpFechaApertura = _stmt.getLong(_columnIndexOfFechaApertura)
          val _tmpDiaApertura: String
          _tmpDiaApertura = _stmt.getText(_columnIndexOfDiaApertura)
          val _tmpFechaCierre: Long?
          if (_stmt.isNull(_columnIndexOfFechaCierre)) {
            _tmpFechaCierre = null
          } else {
            _tmpFechaCierre = _stmt.getLong(_columnIndexOfFechaCierre)
          }
          val _tmpSaldoInicialCent: Long
          _tmpSaldoInicialCent = _stmt.getLong(_columnIndexOfSaldoInicialCent)
          val _tmpSaldoContadoCent: Long?
          if (_stmt.isNull(_columnIndexOfSaldoContadoCent)) {
            _tmpSaldoContadoCent = null
          } else {
            _tmpSaldoContadoCent = _stmt.getLong(_columnIndexOfSaldoContadoCent)
          }
          val _tmpSaldoTeoricoCent: Long?
          if (_stmt.isNull(_columnIndexOfSaldoTeoricoCent)) {
            _tmpSaldoTeoricoCent = null
          } else {
            _tmpSaldoTeoricoCent = _stmt.getLong(_columnIndexOfSaldoTeoricoCent)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          _result = Caja(
            id = _tmpId,
            numero = _tmpNumero,
            fechaApertura = _tmpFechaApertura,
            diaApertura = _tmpDiaApertura,
            fechaCierre = _tmpFechaCierre,
            saldoInicialCent = _tmpSaldoInicialCent,
            saldoContadoCent = _tmpSaldoContadoCent,
            saldoTeoricoCent = _tmpSaldoTeoricoCent,
            estado = _tmpEstado,
            observaciones = _tmpObservaciones,
          )
        } else {
          _result = null
        }
        // The lambda's last expression is the value the Flow emits for this run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one caja by primary key and returns null when no row has that id.
   */
  public override suspend fun porId(id: Long): Caja? {
    val _sql: String = "SELECT * FROM cajas WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id goes in as a bound parameter at index 1, the only ? in the query.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfFechaApertura: Int = getColumnIndexOrThrow(_stmt, "fecha_apertura")
        val _columnIndexOfDiaApertura: Int = getColumnIndexOrThrow(_stmt, "dia_apertura")
        val _columnIndexOfFechaCierre: Int = getColumnIndexOrThrow(_stmt, "fecha_cierre")
        val _columnIndexOfSaldoInicialCent: Int = getColumnIndexOrThrow(_stmt, "saldo_inicial_cent")
        val _columnIndexOfSaldoContadoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_contado_cent")
        val _columnIndexOfSaldoTeoricoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_teorico_cent")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _result: Caja?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNumero: String
          _tmpNumero = _stmt.getText(_columnIndexOfNumero)
          val _tmpFechaApertura: Long
          _tmpFechaApertura = _stmt.getLong(_columnIndexOfFechaApertura)
          val _tmpDiaApertura: String
          _tmpDiaApertura = _stmt.getText(_columnIndexOfDiaApertura)
          val _tmpFechaCierre: Long?
          if (_stmt.isNull(_columnIndexOfFechaCierre)) {
            _tmpFechaCierre = null
          } else {
            _tmpFechaCierre = _stmt.getLong(_columnIndexOfFechaCierre)
          }
          val _tmpSaldoInicialCent: Long
          _tmpSaldoInicialCent = _stmt.getLong(_columnIndexOfSaldoInicialCent)
          val _tmpSaldoContadoCent: Long?
          if (_stmt.isNull(_columnIndexOfSaldoContadoCent)) {
            _tmpSaldoContadoCent = null
          } else {
            _tmpSaldoContadoCent = _stmt.getLong(_columnIndexOfSaldoContadoCent)
          }
          val _tmpSaldoTeoricoCent: Long?
          if (_stmt.isNull(_columnIndexOfSaldoTeoricoCent)) {
            _tmpSaldoTeoricoCent = null
          } else {
            _tmpSaldoTeoricoCent = _stmt.getLong(_columnIndexOfSaldoTeoricoCent)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          _result = Caja(
            id = _tmpId,
            numero = _tmpNumero,
            fechaApertura = _tmpFechaApertura,
            diaApertura = _tmpDiaApertura,
            fechaCierre = _tmpFechaCierre,
            saldoInicialCent = _tmpSaldoInicialCent,
            saldoContadoCent = _tmpSaldoContadoCent,
            saldoTeoricoCent = _tmpSaldoTeoricoCent,
            estado = _tmpEstado,
            observaciones = _tmpObservaciones,
          )
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limite cajas, newest fecha_apertura first. A limite of 0 gives an empty list,
   * and a negative one means no upper bound in SQLite, so every row comes back.
   */
  public override suspend fun ultimas(limite: Int): List<Caja> {
    val _sql: String = "SELECT * FROM cajas ORDER BY fecha_apertura DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limite.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfFechaApertura: Int = getColumnIndexOrThrow(_stmt, "fecha_apertura")
        val _columnIndexOfDiaApertura: Int = getColumnIndexOrThrow(_stmt, "dia_apertura")
        val _columnIndexOfFechaCierre: Int = getColumnIndexOrThrow(_stmt, "fecha_cierre")
        val _columnIndexOfSaldoInicialCent: Int = getColumnIndexOrThrow(_stmt, "saldo_inicial_cent")
        val _columnIndexOfSaldoContadoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_contado_cent")
        val _columnIndexOfSaldoTeoricoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_teorico_cent")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        // Rows are collected in the order the query returns them; with no matching rows the list
        // stays empty.
        val _result: MutableList<Caja> = mutableListOf()
        while (_stmt.step()) {
          val _item: Caja
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNumero: String
          _tmpNumero = _stmt.getText(_columnIndexOfNumero)
          val _tmpFechaApertura: Long
          _tmpFechaApertura = _stmt.getLong(_columnIndexOfFechaApertura)
          val _tmpDiaApertura: String
          _tmpDiaApertura = _stmt.getText(_columnIndexOfDiaApertura)
          val _tmpFechaCierre: Long?
          if (_stmt.isNull(_columnIndexOfFechaCierre)) {
            _tmpFechaCierre = null
          } else {
            _tmpFechaCierre = _stmt.getLong(_columnIndexOfFechaCierre)
          }
          val _tmpSaldoInicialCent: Long
          _tmpSaldoInicialCent = _stmt.getLong(_columnIndexOfSaldoInicialCent)
          val _tmpSaldoContadoCent: Long?
          if (_stmt.isNull(_columnIndexOfSaldoContadoCent)) {
            _tmpSaldoContadoCent = null
          } else {
            _tmpSaldoContadoCent = _stmt.getLong(_columnIndexOfSaldoContadoCent)
          }
          val _tmpSaldoTeoricoCent: Long?
          if (_stmt.isNull(_columnIndexOfSaldoTeoricoCent)) {
            _tmpSaldoTeoricoCent = null
          } else {
            _tmpSaldoTeoricoCent = _stmt.getLong(_columnIndexOfSaldoTeoricoCent)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          // This constructor call is positional, unlike the named one in abierta, so the values
          // must stay in the order of Caja's parameters; a reordered property would silently swap
          // values of the same type.
          _item = Caja(_tmpId,_tmpNumero,_tmpFechaApertura,_tmpDiaApertura,_tmpFechaCierre,_tmpSaldoInicialCent,_tmpSaldoContadoCent,_tmpSaldoTeoricoCent,_tmpEstado,_tmpObservaciones)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every movement of one caja, newest fecha first.
   */
  public override suspend fun movimientos(cajaId: Long): List<CajaMovimiento> {
    // id DESC breaks ties between movements with the same fecha, so the order is stable among rows
    // sharing a timestamp.
    val _sql: String = "SELECT * FROM caja_movimientos WHERE caja_id = ? ORDER BY fecha DESC, id DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cajaId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCajaId: Int = getColumnIndexOrThrow(_stmt, "caja_id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfConcepto: Int = getColumnIndexOrThrow(_stmt, "concepto")
        val _columnIndexOfMedioPagoId: Int = getColumnIndexOrThrow(_stmt, "medio_pago_id")
        val _columnIndexOfMedioNombre: Int = getColumnIndexOrThrow(_stmt, "medio_nombre")
        val _columnIndexOfImporteCent: Int = getColumnIndexOrThrow(_stmt, "importe_cent")
        val _columnIndexOfComprobanteTipo: Int = getColumnIndexOrThrow(_stmt, "comprobante_tipo")
        val _columnIndexOfComprobanteNumero: Int = getColumnIndexOrThrow(_stmt, "comprobante_numero")
        val _columnIndexOfReferenciaId: Int = getColumnIndexOrThrow(_stmt, "referencia_id")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _result: MutableList<CajaMovimiento> = mutableListOf()
        while (_stmt.step()) {
          val _item: CajaMovimiento
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCajaId: Long
          _tmpCajaId = _stmt.getLong(_columnIndexOfCajaId)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpConcepto: String
          _tmpConcepto = _stmt.getText(_columnIndexOfConcepto)
          val _tmpMedioPagoId: Long?
          if (_stmt.isNull(_columnIndexOfMedioPagoId)) {
            _tmpMedioPagoId = null
          } else {
            _tmpMedioPagoId = _stmt.getLong(_columnIndexOfMedioPagoId)
          }
          val _tmpMedioNombre: String?
          if (_stmt.isNull(_columnIndexOfMedioNombre)) {
            _tmpMedioNombre = null
          } else {
            _tmpMedioNombre = _stmt.getText(_columnIndexOfMedioNombre)
          }
          val _tmpImporteCent: Long
          _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
          val _tmpComprobanteTipo: String?
          if (_stmt.isNull(_columnIndexOfComprobanteTipo)) {
            _tmpComprobanteTipo = null
          } else {
            _tmpComprobanteTipo = _stmt.getText(_columnIndexOfComprobanteTipo)
          }
          val _tmpComprobanteNumero: String?
          if (_stmt.isNull(_columnIndexOfComprobanteNumero)) {
            _tmpComprobanteNumero = null
          } else {
            _tmpComprobanteNumero = _stmt.getText(_columnIndexOfComprobanteNumero)
          }
          val _tmpReferenciaId: Long?
          if (_stmt.isNull(_columnIndexOfReferenciaId)) {
            _tmpReferenciaId = null
          } else {
            _tmpReferenciaId = _stmt.getLong(_columnIndexOfReferenciaId)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          // Positional like the Caja mapping in ultimas, so the argument order has to match
          // CajaMovimiento's constructor.
          _item = CajaMovimiento(_tmpId,_tmpCajaId,_tmpFecha,_tmpDia,_tmpTipo,_tmpConcepto,_tmpMedioPagoId,_tmpMedioNombre,_tmpImporteCent,_tmpComprobanteTipo,_tmpComprobanteNumero,_tmpReferenciaId,_tmpObservaciones)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow version of movimientos; it re-queries whenever caja_movimientos changes, even if the
   * change belongs to another caja.
   */
  public override fun observarMovimientos(cajaId: Long): Flow<List<CajaMovimiento>> {
    val _sql: String = "SELECT * FROM caja_movimientos WHERE caja_id = ? ORDER BY fecha DESC, id DESC"
    // Only caja_movimientos is watched, because the query reads no other table.
    return createFlow(__db, false, arrayOf("caja_movimientos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cajaId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCajaId: Int = getColumnIndexOrThrow(_stmt, "caja_id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfConcepto: Int = getColumnIndexOrThrow(_stmt, "concepto")
        val _columnIndexOfMedioPagoId: Int = getColumnIndexOrThrow(_stmt, "medio_pago_id")
        val _columnIndexOfMedioNombre: Int = getColumnIndexOrThrow(_stmt, "medio_nombre")
        val _columnIndexOfImporteCent: Int = getColumnIndexOrThrow(_stmt, "importe_cent")
        val _columnIndexOfComprobanteTipo: Int = getColumnIndexOrThrow(_stmt, "comprobante_tipo")
        val _columnIndexOfComprobanteNumero: Int = getColumnIndexOrThrow(_stmt, "comprobante_numero")
        val _columnIndexOfReferenciaId: Int = getColumnIndexOrThrow(_stmt, "referencia_id")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _result: MutableList<CajaMovimiento> = mutableListOf()
        while (_stmt.step()) {
          val _item: CajaMovimiento
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCajaId: Long
          _tmpCajaId = _stmt.getLong(_columnIndexOfCajaId)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpConcepto: String
          _tmpConcepto = _stmt.getText(_columnIndexOfConcepto)
          val _tmpMedioPagoId: Long?
          if (_stmt.isNull(_columnIndexOfMedioPagoId)) {
            _tmpMedioPagoId = null
          } else {
            _tmpMedioPagoId = _stmt.getLong(_columnIndexOfMedioPagoId)
          }
          val _tmpMedioNombre: String?
          if (_stmt.isNull(_columnIndexOfMedioNombre)) {
            _tmpMedioNombre = null
          } else {
            _tmpMedioNombre = _stmt.getText(_columnIndexOfMedioNombre)
          }
          val _tmpImporteCent: Long
          _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
          val _tmpComprobanteTipo: String?
          if (_stmt.isNull(_columnIndexOfComprobanteTipo)) {
            _tmpComprobanteTipo = null
          } else {
            _tmpComprobanteTipo = _stmt.getText(_columnIndexOfComprobanteTipo)
          }
          val _tmpComprobanteNumero: String?
          if (_stmt.isNull(_columnIndexOfComprobanteNumero)) {
            _tmpComprobanteNumero = null
          } else {
            _tmpComprobanteNumero = _stmt.getText(_columnIndexOfComprobanteNumero)
          }
          val _tmpReferenciaId: Long?
          if (_stmt.isNull(_columnIndexOfReferenciaId)) {
            _tmpReferenciaId = null
          } else {
            _tmpReferenciaId = _stmt.getLong(_columnIndexOfReferenciaId)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          _item = CajaMovimiento(_tmpId,_tmpCajaId,_tmpFecha,_tmpDia,_tmpTipo,_tmpConcepto,_tmpMedioPagoId,_tmpMedioNombre,_tmpImporteCent,_tmpComprobanteTipo,_tmpComprobanteNumero,_tmpReferenciaId,_tmpObservaciones)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the cash total in cents for one caja.
   */
  public override suspend fun saldoEfectivo(cajaId: Long): Long {
    // The LEFT JOIN keeps movements that have no medio_pago_id. A movement counts when it has no
    // payment method, or when its method has afecta_caja = 1 and tipo 'EFECTIVO'; a movement whose
    // medio_pago_id matches no medios_pago row gets NULL mp columns and is left out. Example:
    // movements of 1000 (no medio), 500 (efectivo, afecta_caja 1) and 700 (tipo 'TARJETA') give
    // 1500. importe_cent is summed as stored, signs included, and COALESCE turns an empty sum into
    // 0.
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(m.importe_cent), 0)
        |        FROM caja_movimientos m
        |        LEFT JOIN medios_pago mp ON mp.id = m.medio_pago_id
        |        WHERE m.caja_id = ?
        |          AND (m.medio_pago_id IS NULL OR (mp.afecta_caja = 1 AND mp.tipo = 'EFECTIVO'))
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cajaId)
        val _result: Long
        // An aggregate without GROUP BY returns exactly one row, so this branch is the normal path
        // and column 0 holds the sum.
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          // Fallback to 0 should step() ever report no row.
          _result = 0L
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow version of saldoEfectivo, emitting the cash total again after each relevant change.
   */
  public override fun observarSaldoEfectivo(cajaId: Long): Flow<Long> {
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(m.importe_cent), 0)
        |        FROM caja_movimientos m
        |        LEFT JOIN medios_pago mp ON mp.id = m.medio_pago_id
        |        WHERE m.caja_id = ?
        |          AND (m.medio_pago_id IS NULL OR (mp.afecta_caja = 1 AND mp.tipo = 'EFECTIVO'))
        |        
        """.trimMargin()
    // medios_pago is watched as well, so changing a method's afecta_caja or tipo re-emits the
    // total without any movement being touched.
    return createFlow(__db, false, arrayOf("caja_movimientos", "medios_pago")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cajaId)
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

  /**
   * Groups one caja's movements by the payment name stored on each movement and returns the
   * totals, largest first; a caja with no movements gives an empty list.
   */
  public override suspend fun totalesPorMedio(cajaId: Long): List<TotalPorMedio> {
    // Rows with a NULL medio_nombre are grouped under the label 'Movimientos de caja'. Grouping is
    // by the stored name text rather than by medio_pago_id, so two methods saved under the same
    // name merge into one line. Example: 300 and 200 under 'Efectivo' plus one unnamed 50 give
    // ('Efectivo', 500, 2) then ('Movimientos de caja', 50, 1).
    val _sql: String = """
        |
        |        SELECT COALESCE(m.medio_nombre, 'Movimientos de caja') AS medio_nombre,
        |               COALESCE(SUM(m.importe_cent), 0) AS total_cent,
        |               COUNT(*) AS operaciones
        |        FROM caja_movimientos m
        |        WHERE m.caja_id = ?
        |        GROUP BY COALESCE(m.medio_nombre, 'Movimientos de caja')
        |        ORDER BY total_cent DESC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cajaId)
        // Column positions are fixed rather than looked up by name, so they must follow the SELECT
        // list order: name, total, count.
        val _columnIndexOfMedioNombre: Int = 0
        val _columnIndexOfTotalCent: Int = 1
        val _columnIndexOfOperaciones: Int = 2
        val _result: MutableList<TotalPorMedio> = mutableListOf()
        while (_stmt.step()) {
          val _item: TotalPorMedio
          val _tmpMedioNombre: String
          _tmpMedioNombre = _stmt.getText(_columnIndexOfMedioNombre)
          val _tmpTotalCent: Long
          _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
          val _tmpOperaciones: Int
          // COUNT(*) is read as a Long and narrowed to Int for TotalPorMedio.
          _tmpOperaciones = _stmt.getLong(_columnIndexOfOperaciones).toInt()
          _item = TotalPorMedio(_tmpMedioNombre,_tmpTotalCent,_tmpOperaciones)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sums one caja's movements whose tipo equals the given text exactly, and returns 0 when none
   * match.
   */
  public override suspend fun totalPorTipo(cajaId: Long, tipo: String): Long {
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(importe_cent), 0)
        |        FROM caja_movimientos WHERE caja_id = ? AND tipo = ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cajaId)
        _argIndex = 2
        // tipo is compared with = under the default collation, so case and spelling must match the
        // stored value.
        _stmt.bindText(_argIndex, tipo)
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Totals confirmed sales payments by payment method over a range of days, largest total first.
   */
  public override suspend fun ventasPorMedio(desde: String, hasta: String): List<TotalPorMedio> {
    // The inner JOIN drops payments whose venta_id matches no sale, and only sales with estado
    // 'CONFIRMADA' count. Payments without a known method fall under 'Sin medio'. BETWEEN is
    // inclusive at both ends and compares dia as text, so it acts as a date range only when the
    // dia strings sort in date order; a desde later than hasta returns no rows.
    val _sql: String = """
        |
        |        SELECT COALESCE(mp.nombre, 'Sin medio') AS medio_nombre,
        |               COALESCE(SUM(vp.importe_cent), 0) AS total_cent,
        |               COUNT(*) AS operaciones
        |        FROM venta_pagos vp
        |        JOIN ventas v ON v.id = vp.venta_id
        |        LEFT JOIN medios_pago mp ON mp.id = vp.medio_pago_id
        |        WHERE v.estado = 'CONFIRMADA' AND v.dia BETWEEN ? AND ?
        |        GROUP BY COALESCE(mp.nombre, 'Sin medio')
        |        ORDER BY total_cent DESC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // desde and hasta fill the two BETWEEN placeholders in that order.
        _stmt.bindText(_argIndex, desde)
        _argIndex = 2
        _stmt.bindText(_argIndex, hasta)
        val _columnIndexOfMedioNombre: Int = 0
        val _columnIndexOfTotalCent: Int = 1
        val _columnIndexOfOperaciones: Int = 2
        val _result: MutableList<TotalPorMedio> = mutableListOf()
        while (_stmt.step()) {
          val _item: TotalPorMedio
          val _tmpMedioNombre: String
          _tmpMedioNombre = _stmt.getText(_columnIndexOfMedioNombre)
          val _tmpTotalCent: Long
          _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
          val _tmpOperaciones: Int
          _tmpOperaciones = _stmt.getLong(_columnIndexOfOperaciones).toInt()
          _item = TotalPorMedio(_tmpMedioNombre,_tmpTotalCent,_tmpOperaciones)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lets Room ask which type converters this DAO requires.
   */
  public companion object {
    /**
     * An empty list: every column here maps to Long or String directly, so no converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
