/*
 * Stores and reads a customer's current-account movements (cc_movimientos), receipts (recibos) and
 * each receipt's payment lines (recibo_pagos) in SQLite through Room. The three insert adapters
 * are built once in init and reused by every insert. Each read prepares its own statement, binds
 * arguments by position, steps through the rows to build entities, and closes the statement in a
 * finally block. Every call goes through performSuspending on the one shared database: reads as
 * read-only without a transaction, writes as a write transaction. reciboPagos finds payments by
 * recibo_id, so a receipt's payments must carry the id that insertarRecibo returned for it; no
 * call here puts both inserts in one transaction.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.entity.CcMovimiento
import ar.com.beltafen.go.data.db.entity.Recibo
import ar.com.beltafen.go.data.db.entity.ReciboPago
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CuentaCorrienteDao_Impl(
  __db: RoomDatabase,
) : CuentaCorrienteDao {
  /**
   * The database every call runs against; it is assigned once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Reused for every movement insert; it holds only the SQL and the binding code, no per-call
   * state.
   */
  private val __insertAdapterOfCcMovimiento: EntityInsertAdapter<CcMovimiento>

  /**
   * Reused for every receipt insert by insertarRecibo.
   */
  private val __insertAdapterOfRecibo: EntityInsertAdapter<Recibo>

  /**
   * Reused for every payment-line insert, including the batch in insertarReciboPagos.
   */
  private val __insertAdapterOfReciboPago: EntityInsertAdapter<ReciboPago>
  /**
   * The adapters are built here, before any method can run, so every insert finds them ready.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCcMovimiento = object : EntityInsertAdapter<CcMovimiento>() {
      // nullif(?, 0) turns an id of 0 into NULL, so a new entity with id 0 lets the database
      // choose the key. A nonzero id is inserted as given, and with OR ABORT a clash on any
      // constraint fails the statement. For example, id 0 inserts a new row, but id 7 aborts if
      // row 7 already exists.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `cc_movimientos` (`id`,`cliente_id`,`fecha`,`dia`,`tipo`,`comprobante_tipo`,`comprobante_numero`,`concepto`,`debe_cent`,`haber_cent`,`saldo_cent`,`referencia_id`,`creado_en`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // The bind positions 1 to 13 must follow the column list in createQuery exactly. A shifted
      // index would silently write a value into the wrong column, because many of these columns
      // share a type.
      protected override fun bind(statement: SQLiteStatement, entity: CcMovimiento) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.clienteId)
        statement.bindLong(3, entity.fecha)
        statement.bindText(4, entity.dia)
        statement.bindText(5, entity.tipo)
        // comprobanteTipo, comprobanteNumero and referenciaId are the only nullable fields here.
        // They need an explicit bindNull because bindText and bindLong take non-null values.
        val _tmpComprobanteTipo: String? = entity.comprobanteTipo
        if (_tmpComprobanteTipo == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpComprobanteTipo)
        }
        val _tmpComprobanteNumero: String? = entity.comprobanteNumero
        if (_tmpComprobanteNumero == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpComprobanteNumero)
        }
        // Amounts are whole cents stored as Long, so debe, haber and saldo carry no fractional
        // part.
        statement.bindText(8, entity.concepto)
        statement.bindLong(9, entity.debeCent)
        statement.bindLong(10, entity.haberCent)
        statement.bindLong(11, entity.saldoCent)
        val _tmpReferenciaId: Long? = entity.referenciaId
        if (_tmpReferenciaId == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpReferenciaId)
        }
        // creadoEn is bound last, to match the final placeholder.
        statement.bindLong(13, entity.creadoEn)
      }
    }
    this.__insertAdapterOfRecibo = object : EntityInsertAdapter<Recibo>() {
      // The id column uses the same nullif(?, 0) rule as movements, so a Recibo with id 0 gets a
      // new id.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `recibos` (`id`,`numero`,`fecha`,`dia`,`cliente_id`,`cliente_nombre`,`importe_cent`,`saldo_anterior_cent`,`saldo_posterior_cent`,`caja_id`,`observaciones`,`estado`,`creado_en`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // The 13 positions follow the recibos column list. cajaId and observaciones are the nullable
      // ones and get bindNull.
      protected override fun bind(statement: SQLiteStatement, entity: Recibo) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.numero)
        statement.bindLong(3, entity.fecha)
        statement.bindText(4, entity.dia)
        statement.bindLong(5, entity.clienteId)
        statement.bindText(6, entity.clienteNombre)
        statement.bindLong(7, entity.importeCent)
        statement.bindLong(8, entity.saldoAnteriorCent)
        statement.bindLong(9, entity.saldoPosteriorCent)
        val _tmpCajaId: Long? = entity.cajaId
        if (_tmpCajaId == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpCajaId)
        }
        val _tmpObservaciones: String? = entity.observaciones
        if (_tmpObservaciones == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpObservaciones)
        }
        // estado is stored as free text; totalCobrado later matches it against the literal
        // 'CONFIRMADA'.
        statement.bindText(12, entity.estado)
        statement.bindLong(13, entity.creadoEn)
      }
    }
    this.__insertAdapterOfReciboPago = object : EntityInsertAdapter<ReciboPago>() {
      // A payment line links to its receipt only through recibo_id. The id column follows the same
      // 0-means-new rule.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `recibo_pagos` (`id`,`recibo_id`,`medio_pago_id`,`medio_nombre`,`importe_cent`,`referencia`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // Six positions in column order; only referencia may be NULL.
      protected override fun bind(statement: SQLiteStatement, entity: ReciboPago) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.reciboId)
        statement.bindLong(3, entity.medioPagoId)
        statement.bindText(4, entity.medioNombre)
        statement.bindLong(5, entity.importeCent)
        val _tmpReferencia: String? = entity.referencia
        if (_tmpReferencia == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpReferencia)
        }
      }
    }
  }

  /**
   * Runs as a write transaction and returns the new row id, which is the generated key when
   * movimiento.id is 0. saldoCent is stored exactly as the caller supplies it; nothing here
   * computes it.
   */
  public override suspend fun insertarMovimiento(movimiento: CcMovimiento): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfCcMovimiento.insertAndReturnId(_connection, movimiento)
    _result
  }

  /**
   * cc_movimientos has no anulado column: an annulment is booked as a counter-movement, so
   * every row counts.
   */
  public override suspend fun saldoCliente(clienteId: Long): Long {
    // Each row adds debe_cent minus haber_cent. COALESCE turns the NULL sum of a customer with no
    // rows into 0. For example, one row with debe 1500 and haber 400 plus another with debe 0 and
    // haber 300 gives 1100 - 300 = 800.
    val _sql: String = "SELECT COALESCE(SUM(debe_cent - haber_cent), 0) FROM cc_movimientos WHERE cliente_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, clienteId)
        val _result: Long
        // An aggregate query always yields one row, so this step succeeds; the 0L branch only
        // covers a missing row.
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
   * Pages the customer's movements newest first: fecha descending, with id descending to break
   * ties between equal timestamps. The tie-break keeps page boundaries stable. For example, limite
   * 20 and salto 40 return the 41st to 60th newest rows. In SQLite a negative LIMIT means no
   * limit.
   */
  public override suspend fun movimientos(clienteId: Long, limite: Int, salto: Int): List<CcMovimiento> {
    val _sql: String = "SELECT * FROM cc_movimientos WHERE cliente_id = ? ORDER BY fecha DESC, id DESC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, clienteId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, salto.toLong())
        // Column positions are looked up by name once, before the loop, then reused for every row.
        // getColumnIndexOrThrow throws if a column is missing from the SELECT * result, so
        // renaming a column in the table breaks this method until the names here are changed too.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfComprobanteTipo: Int = getColumnIndexOrThrow(_stmt, "comprobante_tipo")
        val _columnIndexOfComprobanteNumero: Int = getColumnIndexOrThrow(_stmt, "comprobante_numero")
        val _columnIndexOfConcepto: Int = getColumnIndexOrThrow(_stmt, "concepto")
        val _columnIndexOfDebeCent: Int = getColumnIndexOrThrow(_stmt, "debe_cent")
        val _columnIndexOfHaberCent: Int = getColumnIndexOrThrow(_stmt, "haber_cent")
        val _columnIndexOfSaldoCent: Int = getColumnIndexOrThrow(_stmt, "saldo_cent")
        val _columnIndexOfReferenciaId: Int = getColumnIndexOrThrow(_stmt, "referencia_id")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _result: MutableList<CcMovimiento> = mutableListOf()
        // Each step moves to the next row; a customer with no rows in range ends with an empty
        // list, not null.
        while (_stmt.step()) {
          val _item: CcMovimiento
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpClienteId: Long
          _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          // The nullable columns are checked with isNull before reading. This preserves NULL as
          // null instead of turning it into an empty string or 0.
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
          val _tmpConcepto: String
          _tmpConcepto = _stmt.getText(_columnIndexOfConcepto)
          val _tmpDebeCent: Long
          _tmpDebeCent = _stmt.getLong(_columnIndexOfDebeCent)
          val _tmpHaberCent: Long
          _tmpHaberCent = _stmt.getLong(_columnIndexOfHaberCent)
          val _tmpSaldoCent: Long
          _tmpSaldoCent = _stmt.getLong(_columnIndexOfSaldoCent)
          val _tmpReferenciaId: Long?
          if (_stmt.isNull(_columnIndexOfReferenciaId)) {
            _tmpReferenciaId = null
          } else {
            _tmpReferenciaId = _stmt.getLong(_columnIndexOfReferenciaId)
          }
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          // CcMovimiento is built positionally, so the argument order must match its constructor
          // exactly.
          _item = CcMovimiento(_tmpId,_tmpClienteId,_tmpFecha,_tmpDia,_tmpTipo,_tmpComprobanteTipo,_tmpComprobanteNumero,_tmpConcepto,_tmpDebeCent,_tmpHaberCent,_tmpSaldoCent,_tmpReferenciaId,_tmpCreadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Write transaction returning the new receipt's row id. That id is what the matching ReciboPago
   * rows need in reciboId.
   */
  public override suspend fun insertarRecibo(recibo: Recibo): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfRecibo.insertAndReturnId(_connection, recibo)
    _result
  }

  /**
   * The whole list is inserted inside one write transaction. If any row aborts, the exception ends
   * the call and Room rolls back the rows already written in it. An empty list writes nothing.
   */
  public override suspend fun insertarReciboPagos(pagos: List<ReciboPago>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfReciboPago.insert(_connection, pagos)
  }

  /**
   * desde and hasta are yyyy-MM-dd days compared with dia, both inclusive; a null one drops
   * that bound.
   */
  public override suspend fun recibos(desde: String?, hasta: String?, clienteId: Long?, limite: Int): List<Recibo> {
    // Each optional filter appears twice: once in "? IS NULL" to switch the filter off and once in
    // the comparison. A null argument makes the OR true for every row. For example, hasta null
    // with clienteId 5 leaves only the lower day bound and cliente_id = 5 in effect. Because dia
    // is compared as text, dia values and bounds must use the same fixed-width format for the text
    // order to match the day order.
    val _sql: String = "SELECT * FROM recibos WHERE (? IS NULL OR dia >= ?) AND (? IS NULL OR dia <= ?) AND (? IS NULL OR cliente_id = ?) ORDER BY fecha DESC, id DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Positions 1 and 2 both receive desde: the first feeds the IS NULL test, the second the
        // >= comparison. Both must get the same value, or the test and the filter would disagree.
        if (desde == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, desde)
        }
        _argIndex = 2
        if (desde == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, desde)
        }
        _argIndex = 3
        if (hasta == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, hasta)
        }
        _argIndex = 4
        if (hasta == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, hasta)
        }
        // clienteId is bound with bindLong at both positions 5 and 6, so a null skips the customer
        // filter entirely.
        _argIndex = 5
        if (clienteId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, clienteId)
        }
        _argIndex = 6
        if (clienteId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, clienteId)
        }
        // limite is always bound; there is no offset, so this method returns only the first page
        // in fecha, id descending order.
        _argIndex = 7
        _stmt.bindLong(_argIndex, limite.toLong())
        // Same by-name lookup as in movimientos; a renamed recibos column makes this throw before
        // any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
        val _columnIndexOfImporteCent: Int = getColumnIndexOrThrow(_stmt, "importe_cent")
        val _columnIndexOfSaldoAnteriorCent: Int = getColumnIndexOrThrow(_stmt, "saldo_anterior_cent")
        val _columnIndexOfSaldoPosteriorCent: Int = getColumnIndexOrThrow(_stmt, "saldo_posterior_cent")
        val _columnIndexOfCajaId: Int = getColumnIndexOrThrow(_stmt, "caja_id")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _result: MutableList<Recibo> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recibo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNumero: String
          _tmpNumero = _stmt.getText(_columnIndexOfNumero)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpClienteId: Long
          _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
          val _tmpImporteCent: Long
          _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
          val _tmpSaldoAnteriorCent: Long
          _tmpSaldoAnteriorCent = _stmt.getLong(_columnIndexOfSaldoAnteriorCent)
          val _tmpSaldoPosteriorCent: Long
          _tmpSaldoPosteriorCent = _stmt.getLong(_columnIndexOfSaldoPosteriorCent)
          // cajaId and observaciones come back as null when stored as NULL; every other column is
          // read as non-null.
          val _tmpCajaId: Long?
          if (_stmt.isNull(_columnIndexOfCajaId)) {
            _tmpCajaId = null
          } else {
            _tmpCajaId = _stmt.getLong(_columnIndexOfCajaId)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          // Recibo is built positionally, in its constructor order.
          _item = Recibo(_tmpId,_tmpNumero,_tmpFecha,_tmpDia,_tmpClienteId,_tmpClienteNombre,_tmpImporteCent,_tmpSaldoAnteriorCent,_tmpSaldoPosteriorCent,_tmpCajaId,_tmpObservaciones,_tmpEstado,_tmpCreadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no receipt has this id. It steps only once, and id is the row id, so at most
   * one row can match.
   */
  public override suspend fun reciboPorId(id: Long): Recibo? {
    val _sql: String = "SELECT * FROM recibos WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
        val _columnIndexOfImporteCent: Int = getColumnIndexOrThrow(_stmt, "importe_cent")
        val _columnIndexOfSaldoAnteriorCent: Int = getColumnIndexOrThrow(_stmt, "saldo_anterior_cent")
        val _columnIndexOfSaldoPosteriorCent: Int = getColumnIndexOrThrow(_stmt, "saldo_posterior_cent")
        val _columnIndexOfCajaId: Int = getColumnIndexOrThrow(_stmt, "caja_id")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        // The row is read only if step() finds one; otherwise the result stays null, not an empty
        // Recibo.
        val _result: Recibo?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNumero: String
          _tmpNumero = _stmt.getText(_columnIndexOfNumero)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpClienteId: Long
          _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
          val _tmpImporteCent: Long
          _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
          val _tmpSaldoAnteriorCent: Long
          _tmpSaldoAnteriorCent = _stmt.getLong(_columnIndexOfSaldoAnteriorCent)
          val _tmpSaldoPosteriorCent: Long
          _tmpSaldoPosteriorCent = _stmt.getLong(_columnIndexOfSaldoPosteriorCent)
          val _tmpCajaId: Long?
          if (_stmt.isNull(_columnIndexOfCajaId)) {
            _tmpCajaId = null
          } else {
            _tmpCajaId = _stmt.getLong(_columnIndexOfCajaId)
          }
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          _result = Recibo(_tmpId,_tmpNumero,_tmpFecha,_tmpDia,_tmpClienteId,_tmpClienteNombre,_tmpImporteCent,_tmpSaldoAnteriorCent,_tmpSaldoPosteriorCent,_tmpCajaId,_tmpObservaciones,_tmpEstado,_tmpCreadoEn)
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
   * Returns a receipt's payment lines in ascending id order, or an empty list when it has none or
   * when no such receipt exists.
   */
  public override suspend fun reciboPagos(reciboId: Long): List<ReciboPago> {
    val _sql: String = "SELECT * FROM recibo_pagos WHERE recibo_id = ? ORDER BY id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, reciboId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReciboId: Int = getColumnIndexOrThrow(_stmt, "recibo_id")
        val _columnIndexOfMedioPagoId: Int = getColumnIndexOrThrow(_stmt, "medio_pago_id")
        val _columnIndexOfMedioNombre: Int = getColumnIndexOrThrow(_stmt, "medio_nombre")
        val _columnIndexOfImporteCent: Int = getColumnIndexOrThrow(_stmt, "importe_cent")
        val _columnIndexOfReferencia: Int = getColumnIndexOrThrow(_stmt, "referencia")
        val _result: MutableList<ReciboPago> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReciboPago
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpReciboId: Long
          _tmpReciboId = _stmt.getLong(_columnIndexOfReciboId)
          val _tmpMedioPagoId: Long
          _tmpMedioPagoId = _stmt.getLong(_columnIndexOfMedioPagoId)
          val _tmpMedioNombre: String
          _tmpMedioNombre = _stmt.getText(_columnIndexOfMedioNombre)
          val _tmpImporteCent: Long
          _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
          // referencia is the only nullable column in recibo_pagos and is checked before reading.
          val _tmpReferencia: String?
          if (_stmt.isNull(_columnIndexOfReferencia)) {
            _tmpReferencia = null
          } else {
            _tmpReferencia = _stmt.getText(_columnIndexOfReferencia)
          }
          // ReciboPago is built positionally, matching the six columns in table order.
          _item = ReciboPago(_tmpId,_tmpReciboId,_tmpMedioPagoId,_tmpMedioNombre,_tmpImporteCent,_tmpReferencia)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds importe_cent only for receipts whose estado is exactly 'CONFIRMADA'; rows with any other
   * text are left out. BETWEEN includes both ends. If desde sorts after hasta, or nothing matches,
   * COALESCE gives 0. Unlike recibos, both bounds are required, non-null arguments.
   */
  public override suspend fun totalCobrado(desde: String, hasta: String): Long {
    val _sql: String = "SELECT COALESCE(SUM(importe_cent), 0) FROM recibos WHERE estado = 'CONFIRMADA' AND dia BETWEEN ? AND ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, desde)
        _argIndex = 2
        _stmt.bindText(_argIndex, hasta)
        val _result: Long
        // As with the other sums, one row always comes back, so the 0L branch is only a fallback.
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
   * Runs the same SQL as saldoCliente, so both return the same value for the same customer at the
   * same moment. It sums every movement from scratch rather than reading any stored saldo_cent.
   */
  public override suspend fun saldoRecalculado(clienteId: Long): Long {
    val _sql: String = "SELECT COALESCE(SUM(debe_cent - haber_cent), 0) FROM cc_movimientos WHERE cliente_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, clienteId)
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
   * getRequiredConverters returns an empty list because every column maps directly to Long or
   * String, so no type converters are needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
