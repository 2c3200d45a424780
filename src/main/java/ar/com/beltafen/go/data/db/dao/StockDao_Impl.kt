/*
 * Implements StockDao on a Room database, covering stock movements (writing them, listing them
 * with filters and paging, and valuing them at current article cost) and transfers (writing a
 * header and its items, and reading them back). Each write goes through one of three insert
 * adapters, which are built once in init and reused by every call. Writes run as write
 * transactions through performSuspending, and reads run read-only with no transaction. The header
 * and the items of a transfer are written by separate calls, each in its own transaction, so the
 * caller inserts the header first and uses the returned id as the items' transferencia_id.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.MovimientoStockListado
import ar.com.beltafen.go.data.db.entity.StockMovimiento
import ar.com.beltafen.go.data.db.entity.Transferencia
import ar.com.beltafen.go.data.db.entity.TransferenciaItem
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StockDao_Impl(
  __db: RoomDatabase,
) : StockDao {
  /**
   * The only database handle; every method passes it to performSuspending, which supplies the
   * connection the statements run on.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapters, one per entity and each with a fixed column list; they are shared by all
   * calls, so a column added to an entity needs its SQL and its bind order changed together.
   */
  private val __insertAdapterOfStockMovimiento: EntityInsertAdapter<StockMovimiento>

  private val __insertAdapterOfTransferencia: EntityInsertAdapter<Transferencia>

  private val __insertAdapterOfTransferenciaItem: EntityInsertAdapter<TransferenciaItem>
  init {
    this.__db = __db
    // Bind positions follow the column list in the SQL: position 1 is id, and positions 10 to 13
    // are the nullable columns, bound as NULL when the property is null.
    this.__insertAdapterOfStockMovimiento = object : EntityInsertAdapter<StockMovimiento>() {
      // nullif(?, 0) inserts an id of 0 as NULL, leaving the key to the table, and any other id is
      // inserted as given; OR ABORT makes a constraint conflict throw out of the insert call.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `stock_movimientos` (`id`,`articulo_id`,`deposito_id`,`fecha`,`dia`,`tipo`,`cantidad`,`stock_anterior`,`stock_posterior`,`comprobante_tipo`,`comprobante_numero`,`referencia_id`,`observacion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: StockMovimiento) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.articuloId)
        statement.bindLong(3, entity.depositoId)
        statement.bindLong(4, entity.fecha)
        statement.bindText(5, entity.dia)
        statement.bindText(6, entity.tipo)
        statement.bindDouble(7, entity.cantidad)
        statement.bindDouble(8, entity.stockAnterior)
        statement.bindDouble(9, entity.stockPosterior)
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
        val _tmpObservacion: String? = entity.observacion
        if (_tmpObservacion == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpObservacion)
        }
      }
    }
    // Same pattern for the transfer header: only observaciones is nullable, and cantidadItems is
    // an Int widened to Long for binding.
    this.__insertAdapterOfTransferencia = object : EntityInsertAdapter<Transferencia>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `transferencias` (`id`,`numero`,`fecha`,`dia`,`deposito_origen_id`,`deposito_destino_id`,`origen_nombre`,`destino_nombre`,`cantidad_items`,`observaciones`,`estado`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Transferencia) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.numero)
        statement.bindLong(3, entity.fecha)
        statement.bindText(4, entity.dia)
        statement.bindLong(5, entity.depositoOrigenId)
        statement.bindLong(6, entity.depositoDestinoId)
        statement.bindText(7, entity.origenNombre)
        statement.bindText(8, entity.destinoNombre)
        statement.bindLong(9, entity.cantidadItems.toLong())
        val _tmpObservaciones: String? = entity.observaciones
        if (_tmpObservaciones == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpObservaciones)
        }
        statement.bindText(11, entity.estado)
      }
    }
    // Item rows carry the transfer's id in transferencia_id, which transferenciaItems later
    // filters on; none of their columns is nullable here.
    this.__insertAdapterOfTransferenciaItem = object : EntityInsertAdapter<TransferenciaItem>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `transferencia_items` (`id`,`transferencia_id`,`articulo_id`,`codigo`,`descripcion`,`cantidad`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TransferenciaItem) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.transferenciaId)
        statement.bindLong(3, entity.articuloId)
        statement.bindText(4, entity.codigo)
        statement.bindText(5, entity.descripcion)
        statement.bindDouble(6, entity.cantidad)
      }
    }
  }

  /**
   * Returns the row id that the insert produced, so an entity passed with id 0 gets back the key
   * the table assigned to it.
   */
  public override suspend fun insertarMovimiento(movimiento: StockMovimiento): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfStockMovimiento.insertAndReturnId(_connection, movimiento)
    _result
  }

  /**
   * The whole list is inserted in one transaction, so if any row aborts, the exception leaves none
   * of the batch written; an empty list writes nothing.
   */
  public override suspend fun insertarMovimientos(movimientos: List<StockMovimiento>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfStockMovimiento.insert(_connection, movimientos)
  }

  /**
   * A null or empty tipo, desde or hasta drops that condition. desde and hasta are yyyy-MM-dd days
   * compared with dia, both inclusive.
   */
  public override suspend fun movimientos(articuloId: Long?, tipo: String?, desde: String?, hasta: String?, limite: Int, salto: Int): List<MovimientoStockListado> {
    // Each optional filter appears twice in the SQL, once for the "no filter" test and once for
    // the comparison, which is why each one is bound at two positions. The inner join leaves out
    // movements whose article row is missing. Ordering by fecha and then id gives rows with equal
    // fecha a fixed order, so pages don't overlap; for example, limite 50 with salto 100 returns
    // the 101st to 150th rows.
    val _sql: String = "SELECT m.id, m.fecha, m.tipo, m.cantidad, m.stock_posterior, m.observacion, m.comprobante_numero, a.codigo, a.descripcion FROM stock_movimientos m JOIN articulos a ON a.id = m.articulo_id WHERE (? IS NULL OR m.articulo_id = ?) AND (COALESCE(?, '') = '' OR m.tipo = ?) AND (COALESCE(?, '') = '' OR m.dia >= ?) AND (COALESCE(?, '') = '' OR m.dia <= ?) ORDER BY m.fecha DESC, m.id DESC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // articuloId takes positions 1 and 2, and a null value makes "? IS NULL" true, so every
        // article matches.
        if (articuloId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, articuloId)
        }
        _argIndex = 2
        if (articuloId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, articuloId)
        }
        _argIndex = 3
        // tipo, desde and hasta go through COALESCE(?, ''), so null and an empty string drop their
        // condition in the same way.
        if (tipo == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, tipo)
        }
        _argIndex = 4
        if (tipo == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, tipo)
        }
        _argIndex = 5
        if (desde == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, desde)
        }
        _argIndex = 6
        if (desde == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, desde)
        }
        _argIndex = 7
        if (hasta == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, hasta)
        }
        _argIndex = 8
        if (hasta == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, hasta)
        }
        _argIndex = 9
        // limite and salto are always bound, because LIMIT and OFFSET come after all eight filter
        // placeholders.
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 10
        _stmt.bindLong(_argIndex, salto.toLong())
        // Column positions are looked up by name once, before the loop, and the lookup throws if
        // the query lacks a column the mapping expects.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _columnIndexOfStockPosterior: Int = getColumnIndexOrThrow(_stmt, "stock_posterior")
        val _columnIndexOfObservacion: Int = getColumnIndexOrThrow(_stmt, "observacion")
        val _columnIndexOfComprobanteNumero: Int = getColumnIndexOrThrow(_stmt, "comprobante_numero")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _result: MutableList<MovimientoStockListado> = mutableListOf()
        while (_stmt.step()) {
          val _item: MovimientoStockListado
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpTipo: String
          _tmpTipo = _stmt.getText(_columnIndexOfTipo)
          val _tmpCantidad: Double
          _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
          val _tmpStockPosterior: Double
          _tmpStockPosterior = _stmt.getDouble(_columnIndexOfStockPosterior)
          // Only observacion and comprobante_numero are checked with isNull; every other column is
          // read as non-null.
          val _tmpObservacion: String?
          if (_stmt.isNull(_columnIndexOfObservacion)) {
            _tmpObservacion = null
          } else {
            _tmpObservacion = _stmt.getText(_columnIndexOfObservacion)
          }
          val _tmpComprobanteNumero: String?
          if (_stmt.isNull(_columnIndexOfComprobanteNumero)) {
            _tmpComprobanteNumero = null
          } else {
            _tmpComprobanteNumero = _stmt.getText(_columnIndexOfComprobanteNumero)
          }
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          _item = MovimientoStockListado(_tmpId,_tmpFecha,_tmpTipo,_tmpCantidad,_tmpStockPosterior,_tmpObservacion,_tmpComprobanteNumero,_tmpCodigo,_tmpDescripcion)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when binding or mapping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Valued at the article's current cost (articulos.costo_cent): movements keep no cost of their own.
   */
  public override suspend fun totalPorTipo(tipo: String, desde: String, hasta: String): Double {
    // The SUM is in cents, COALESCE turns the NULL of an empty match into 0, and dividing by 100.0
    // gives a Double in currency units. For example, 3 units at costo_cent 1250 plus 2 units at
    // 500 add up to 3750 + 1000 = 4750, which returns 47.5. Here desde and hasta are non-null, so
    // only an empty string drops a date bound.
    val _sql: String = "SELECT COALESCE(SUM(a.costo_cent * m.cantidad), 0) / 100.0 FROM stock_movimientos m JOIN articulos a ON a.id = m.articulo_id WHERE m.tipo = ? AND (? = '' OR m.dia >= ?) AND (? = '' OR m.dia <= ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // tipo is always compared, while desde and hasta are each bound twice, to match the "? =
        // ''" test and the comparison.
        _stmt.bindText(_argIndex, tipo)
        _argIndex = 2
        _stmt.bindText(_argIndex, desde)
        _argIndex = 3
        _stmt.bindText(_argIndex, desde)
        _argIndex = 4
        _stmt.bindText(_argIndex, hasta)
        _argIndex = 5
        _stmt.bindText(_argIndex, hasta)
        val _result: Double
        // An aggregate without GROUP BY yields one row, so the value normally comes from the first
        // step; 0.0 covers a step that yields no row.
        if (_stmt.step()) {
          val _tmp: Double
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          _result = 0.0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the new header's id, which the caller needs before writing the items with
   * insertarTransferenciaItems.
   */
  public override suspend fun insertarTransferencia(transferencia: Transferencia): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfTransferencia.insertAndReturnId(_connection, transferencia)
    _result
  }

  /**
   * Items are written in their own transaction, separate from the header's, so a failure here
   * leaves the header in place; an empty list writes nothing.
   */
  public override suspend fun insertarTransferenciaItems(items: List<TransferenciaItem>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfTransferenciaItem.insert(_connection, items)
  }

  public override suspend fun transferencias(limite: Int): List<Transferencia> {
    // Returns the newest transfers first, with id as the tie-breaker, and at most limite rows.
    val _sql: String = "SELECT * FROM transferencias ORDER BY fecha DESC, id DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limite.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfDepositoOrigenId: Int = getColumnIndexOrThrow(_stmt, "deposito_origen_id")
        val _columnIndexOfDepositoDestinoId: Int = getColumnIndexOrThrow(_stmt, "deposito_destino_id")
        val _columnIndexOfOrigenNombre: Int = getColumnIndexOrThrow(_stmt, "origen_nombre")
        val _columnIndexOfDestinoNombre: Int = getColumnIndexOrThrow(_stmt, "destino_nombre")
        val _columnIndexOfCantidadItems: Int = getColumnIndexOrThrow(_stmt, "cantidad_items")
        val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _result: MutableList<Transferencia> = mutableListOf()
        while (_stmt.step()) {
          val _item: Transferencia
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNumero: String
          _tmpNumero = _stmt.getText(_columnIndexOfNumero)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpDepositoOrigenId: Long
          _tmpDepositoOrigenId = _stmt.getLong(_columnIndexOfDepositoOrigenId)
          val _tmpDepositoDestinoId: Long
          _tmpDepositoDestinoId = _stmt.getLong(_columnIndexOfDepositoDestinoId)
          val _tmpOrigenNombre: String
          _tmpOrigenNombre = _stmt.getText(_columnIndexOfOrigenNombre)
          val _tmpDestinoNombre: String
          _tmpDestinoNombre = _stmt.getText(_columnIndexOfDestinoNombre)
          val _tmpCantidadItems: Int
          // cantidad_items is read as a Long and narrowed to the entity's Int.
          _tmpCantidadItems = _stmt.getLong(_columnIndexOfCantidadItems).toInt()
          val _tmpObservaciones: String?
          if (_stmt.isNull(_columnIndexOfObservaciones)) {
            _tmpObservaciones = null
          } else {
            _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          _item = Transferencia(_tmpId,_tmpNumero,_tmpFecha,_tmpDia,_tmpDepositoOrigenId,_tmpDepositoDestinoId,_tmpOrigenNombre,_tmpDestinoNombre,_tmpCantidadItems,_tmpObservaciones,_tmpEstado)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun transferenciaItems(id: Long): List<TransferenciaItem> {
    // Filters on the header id passed in, ordered by item id; an id with no items gives an empty
    // list.
    val _sql: String = "SELECT * FROM transferencia_items WHERE transferencia_id = ? ORDER BY id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTransferenciaId: Int = getColumnIndexOrThrow(_stmt, "transferencia_id")
        val _columnIndexOfArticuloId: Int = getColumnIndexOrThrow(_stmt, "articulo_id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
        val _result: MutableList<TransferenciaItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransferenciaItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTransferenciaId: Long
          _tmpTransferenciaId = _stmt.getLong(_columnIndexOfTransferenciaId)
          val _tmpArticuloId: Long
          _tmpArticuloId = _stmt.getLong(_columnIndexOfArticuloId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpCantidad: Double
          _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
          _item = TransferenciaItem(_tmpId,_tmpTransferenciaId,_tmpArticuloId,_tmpCodigo,_tmpDescripcion,_tmpCantidad)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The DAO binds and reads only primitive and String columns, so it needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
