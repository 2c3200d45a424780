/*
 * Implements FiscalDao on top of a RoomDatabase, storing comprobantes_fiscales rows and the
 * comprobante_fiscal_iva rows tied to them through comprobante_id. The init block builds two
 * insert adapters for the writes. Each read method prepares one SQL statement, binds its arguments
 * by position, steps through the result and maps each row back into a ComprobanteFiscal or
 * ComprobanteFiscalIva. Writes run through performSuspending inside a transaction, and reads run
 * in read-only mode; every prepared statement is closed in a finally block, so an exception while
 * mapping does not leave it open. The only shared state is the database handle and the two
 * adapters, all set once in init. Lines join to a comprobante only through the id they carry, so
 * the id returned by insertar must be placed in comprobanteId before insertarAlicuotas is called
 * for those lines.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscalIva
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Takes the database once at construction. Every method below reaches SQLite only through that
 * handle, either with performSuspending for one-shot calls or with createFlow for the observed
 * count. Apart from the handle and the two adapters, no state lives between calls.
 */
public class FiscalDao_Impl(
  __db: RoomDatabase,
) : FiscalDao {
  /**
   * The handle that every query and both adapters run against. It is assigned once in init and
   * never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Writes one comprobantes_fiscales row per entity using the fixed 29-column INSERT defined in
   * init.
   */
  private val __insertAdapterOfComprobanteFiscal: EntityInsertAdapter<ComprobanteFiscal>

  /**
   * Writes comprobante_fiscal_iva rows, six columns each, one per element of the list it is given.
   */
  private val __insertAdapterOfComprobanteFiscalIva: EntityInsertAdapter<ComprobanteFiscalIva>
  /**
   * Both fields are val, and this is the only place they are assigned. The constructor parameter
   * has the same name as the field, so this. is needed to tell them apart.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfComprobanteFiscal = object : EntityInsertAdapter<ComprobanteFiscal>() {
      // OR ABORT makes any constraint conflict, such as a clash on a unique key, fail the
      // statement with an exception, and leaves the table as it was before this row. nullif(?, 0)
      // stores an id of 0 as NULL, which lets the database choose the key. Any non-zero id is
      // stored exactly as given.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `comprobantes_fiscales` (`id`,`venta_id`,`tipo_codigo`,`tipo_nombre`,`punto_venta`,`numero`,`numero_visible`,`fecha`,`dia`,`ambiente`,`cae`,`cae_vencimiento`,`cuit_emisor`,`cliente_id`,`cliente_nombre`,`doc_tipo`,`doc_nro`,`condicion_iva_receptor`,`total_cent`,`no_gravado_cent`,`neto_cent`,`exento_cent`,`iva_cent`,`asociado_id`,`asociado_tipo`,`asociado_numero`,`motivo`,`mensajes_arca`,`creado_en`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions are 1-based and follow the column list in createQuery one for one, 29
      // in all. If one side is reordered without the other, values land in the wrong columns
      // without any error, because most of them share the same SQL type.
      protected override fun bind(statement: SQLiteStatement, entity: ComprobanteFiscal) {
        // The id is bound unchanged. The nullif in the query is what turns 0 into NULL, not this
        // line.
        statement.bindLong(1, entity.id)
        // A nullable property is bound with bindNull when it is absent, so the column holds SQL
        // NULL rather than 0 or an empty string. The readers below check isNull to get null back,
        // and the same pattern repeats for each nullable field.
        val _tmpVentaId: Long? = entity.ventaId
        if (_tmpVentaId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpVentaId)
        }
        // Int properties are widened with toLong because SQLiteStatement binds integers only as
        // 64-bit values.
        statement.bindLong(3, entity.tipoCodigo.toLong())
        statement.bindText(4, entity.tipoNombre)
        statement.bindLong(5, entity.puntoVenta.toLong())
        statement.bindLong(6, entity.numero)
        statement.bindText(7, entity.numeroVisible)
        // fecha is a Long and sets the ORDER BY of several reads. dia is text and is what the day
        // and period filters compare against.
        statement.bindLong(8, entity.fecha)
        statement.bindText(9, entity.dia)
        statement.bindText(10, entity.ambiente)
        statement.bindText(11, entity.cae)
        val _tmpCaeVencimiento: String? = entity.caeVencimiento
        if (_tmpCaeVencimiento == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCaeVencimiento)
        }
        statement.bindText(13, entity.cuitEmisor)
        val _tmpClienteId: Long? = entity.clienteId
        if (_tmpClienteId == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpClienteId)
        }
        statement.bindText(15, entity.clienteNombre)
        statement.bindLong(16, entity.docTipo.toLong())
        statement.bindText(17, entity.docNro)
        statement.bindLong(18, entity.condicionIvaReceptor.toLong())
        // The five _cent amounts are Long values bound exactly as the entity holds them. No
        // rounding or scaling happens on the way in or out.
        statement.bindLong(19, entity.totalCent)
        statement.bindLong(20, entity.noGravadoCent)
        statement.bindLong(21, entity.netoCent)
        statement.bindLong(22, entity.exentoCent)
        statement.bindLong(23, entity.ivaCent)
        val _tmpAsociadoId: Long? = entity.asociadoId
        if (_tmpAsociadoId == null) {
          statement.bindNull(24)
        } else {
          statement.bindLong(24, _tmpAsociadoId)
        }
        val _tmpAsociadoTipo: Int? = entity.asociadoTipo
        if (_tmpAsociadoTipo == null) {
          statement.bindNull(25)
        } else {
          statement.bindLong(25, _tmpAsociadoTipo.toLong())
        }
        val _tmpAsociadoNumero: String? = entity.asociadoNumero
        if (_tmpAsociadoNumero == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpAsociadoNumero)
        }
        val _tmpMotivo: String? = entity.motivo
        if (_tmpMotivo == null) {
          statement.bindNull(27)
        } else {
          statement.bindText(27, _tmpMotivo)
        }
        val _tmpMensajesArca: String? = entity.mensajesArca
        if (_tmpMensajesArca == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmpMensajesArca)
        }
        // creado_en is the last of the 29 placeholders. A new column has to be added both to the
        // column list and here, at the matching position.
        statement.bindLong(29, entity.creadoEn)
      }
    }
    // Same approach as the comprobante adapter, for the per-alicuota lines: six columns, and id 0
    // again becomes NULL through nullif.
    this.__insertAdapterOfComprobanteFiscalIva = object : EntityInsertAdapter<ComprobanteFiscalIva>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `comprobante_fiscal_iva` (`id`,`comprobante_id`,`codigo_alicuota`,`porcentaje`,`base_cent`,`iva_cent`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ComprobanteFiscalIva) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.comprobanteId)
        statement.bindLong(3, entity.codigoAlicuota.toLong())
        // porcentaje is the only REAL value in either table. It is bound as a Double, so unlike
        // the Long amounts next to it, it can carry binary rounding.
        statement.bindDouble(4, entity.porcentaje)
        statement.bindLong(5, entity.baseCent)
        statement.bindLong(6, entity.ivaCent)
      }
    }
  }

  /**
   * Runs with read-only set to false inside a transaction, and returns the row id SQLite reports
   * for the new row. When the entity's id was 0, this is the key the database assigned, and it is
   * the value that belongs in each line's comprobanteId before insertarAlicuotas runs.
   */
  public override suspend fun insertar(comprobante: ComprobanteFiscal): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfComprobanteFiscal.insertAndReturnId(_connection, comprobante)
  }

  /**
   * Inserts the whole list within one transaction, so an exception on any element, such as an OR
   * ABORT conflict, is raised out of the block instead of leaving a partial set behind. An empty
   * list writes no rows.
   */
  public override suspend fun insertarAlicuotas(alicuotas: List<ComprobanteFiscalIva>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfComprobanteFiscalIva.insert(_connection, alicuotas)
  }

  /**
   * Returns the comprobante with the given id, or null when no row has it.
   */
  public override suspend fun porId(id: Long): ComprobanteFiscal? {
    val _sql: String = "SELECT * FROM comprobantes_fiscales WHERE id = ?"
    // The true, false arguments run the read in read-only mode without opening a transaction. The
    // lambda's value becomes the function's result.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement on every path, including when a column lookup
      // throws or an exception is raised while mapping.
      try {
        // SQL parameter indexes start at 1. This query has a single ? for the id.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Column positions are looked up by name once, before stepping, so SELECT * may return the
        // columns in any order. If the schema lacks one of these names, the lookup throws here
        // instead of reading the wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVentaId: Int = getColumnIndexOrThrow(_stmt, "venta_id")
        val _columnIndexOfTipoCodigo: Int = getColumnIndexOrThrow(_stmt, "tipo_codigo")
        val _columnIndexOfTipoNombre: Int = getColumnIndexOrThrow(_stmt, "tipo_nombre")
        val _columnIndexOfPuntoVenta: Int = getColumnIndexOrThrow(_stmt, "punto_venta")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfNumeroVisible: Int = getColumnIndexOrThrow(_stmt, "numero_visible")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfAmbiente: Int = getColumnIndexOrThrow(_stmt, "ambiente")
        val _columnIndexOfCae: Int = getColumnIndexOrThrow(_stmt, "cae")
        val _columnIndexOfCaeVencimiento: Int = getColumnIndexOrThrow(_stmt, "cae_vencimiento")
        val _columnIndexOfCuitEmisor: Int = getColumnIndexOrThrow(_stmt, "cuit_emisor")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
        val _columnIndexOfDocTipo: Int = getColumnIndexOrThrow(_stmt, "doc_tipo")
        val _columnIndexOfDocNro: Int = getColumnIndexOrThrow(_stmt, "doc_nro")
        val _columnIndexOfCondicionIvaReceptor: Int = getColumnIndexOrThrow(_stmt, "condicion_iva_receptor")
        val _columnIndexOfTotalCent: Int = getColumnIndexOrThrow(_stmt, "total_cent")
        val _columnIndexOfNoGravadoCent: Int = getColumnIndexOrThrow(_stmt, "no_gravado_cent")
        val _columnIndexOfNetoCent: Int = getColumnIndexOrThrow(_stmt, "neto_cent")
        val _columnIndexOfExentoCent: Int = getColumnIndexOrThrow(_stmt, "exento_cent")
        val _columnIndexOfIvaCent: Int = getColumnIndexOrThrow(_stmt, "iva_cent")
        val _columnIndexOfAsociadoId: Int = getColumnIndexOrThrow(_stmt, "asociado_id")
        val _columnIndexOfAsociadoTipo: Int = getColumnIndexOrThrow(_stmt, "asociado_tipo")
        val _columnIndexOfAsociadoNumero: Int = getColumnIndexOrThrow(_stmt, "asociado_numero")
        val _columnIndexOfMotivo: Int = getColumnIndexOrThrow(_stmt, "motivo")
        val _columnIndexOfMensajesArca: Int = getColumnIndexOrThrow(_stmt, "mensajes_arca")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _result: ComprobanteFiscal?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpVentaId: Long?
          if (_stmt.isNull(_columnIndexOfVentaId)) {
            _tmpVentaId = null
          } else {
            _tmpVentaId = _stmt.getLong(_columnIndexOfVentaId)
          }
          val _tmpTipoCodigo: Int
          // Integer columns are read as Long and narrowed to Int. A stored value outside the Int
          // range would keep only its low 32 bits.
          _tmpTipoCodigo = _stmt.getLong(_columnIndexOfTipoCodigo).toInt()
          val _tmpTipoNombre: String
          // Non-null String properties are read directly with getText, with no isNull check before
          // them.
          _tmpTipoNombre = _stmt.getText(_columnIndexOfTipoNombre)
          val _tmpPuntoVenta: Int
          _tmpPuntoVenta = _stmt.getLong(_columnIndexOfPuntoVenta).toInt()
          val _tmpNumero: Long
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero)
          val _tmpNumeroVisible: String
          _tmpNumeroVisible = _stmt.getText(_columnIndexOfNumeroVisible)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpAmbiente: String
          _tmpAmbiente = _stmt.getText(_columnIndexOfAmbiente)
          val _tmpCae: String
          _tmpCae = _stmt.getText(_columnIndexOfCae)
          val _tmpCaeVencimiento: String?
          if (_stmt.isNull(_columnIndexOfCaeVencimiento)) {
            _tmpCaeVencimiento = null
          } else {
            _tmpCaeVencimiento = _stmt.getText(_columnIndexOfCaeVencimiento)
          }
          val _tmpCuitEmisor: String
          _tmpCuitEmisor = _stmt.getText(_columnIndexOfCuitEmisor)
          val _tmpClienteId: Long?
          if (_stmt.isNull(_columnIndexOfClienteId)) {
            _tmpClienteId = null
          } else {
            _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
          }
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
          val _tmpDocTipo: Int
          _tmpDocTipo = _stmt.getLong(_columnIndexOfDocTipo).toInt()
          val _tmpDocNro: String
          _tmpDocNro = _stmt.getText(_columnIndexOfDocNro)
          val _tmpCondicionIvaReceptor: Int
          _tmpCondicionIvaReceptor = _stmt.getLong(_columnIndexOfCondicionIvaReceptor).toInt()
          val _tmpTotalCent: Long
          _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
          val _tmpNoGravadoCent: Long
          _tmpNoGravadoCent = _stmt.getLong(_columnIndexOfNoGravadoCent)
          val _tmpNetoCent: Long
          _tmpNetoCent = _stmt.getLong(_columnIndexOfNetoCent)
          val _tmpExentoCent: Long
          _tmpExentoCent = _stmt.getLong(_columnIndexOfExentoCent)
          val _tmpIvaCent: Long
          _tmpIvaCent = _stmt.getLong(_columnIndexOfIvaCent)
          val _tmpAsociadoId: Long?
          if (_stmt.isNull(_columnIndexOfAsociadoId)) {
            _tmpAsociadoId = null
          } else {
            _tmpAsociadoId = _stmt.getLong(_columnIndexOfAsociadoId)
          }
          val _tmpAsociadoTipo: Int?
          if (_stmt.isNull(_columnIndexOfAsociadoTipo)) {
            _tmpAsociadoTipo = null
          } else {
            _tmpAsociadoTipo = _stmt.getLong(_columnIndexOfAsociadoTipo).toInt()
          }
          val _tmpAsociadoNumero: String?
          if (_stmt.isNull(_columnIndexOfAsociadoNumero)) {
            _tmpAsociadoNumero = null
          } else {
            _tmpAsociadoNumero = _stmt.getText(_columnIndexOfAsociadoNumero)
          }
          val _tmpMotivo: String?
          if (_stmt.isNull(_columnIndexOfMotivo)) {
            _tmpMotivo = null
          } else {
            _tmpMotivo = _stmt.getText(_columnIndexOfMotivo)
          }
          val _tmpMensajesArca: String?
          if (_stmt.isNull(_columnIndexOfMensajesArca)) {
            _tmpMensajesArca = null
          } else {
            _tmpMensajesArca = _stmt.getText(_columnIndexOfMensajesArca)
          }
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          // Arguments are passed by position in the order of ComprobanteFiscal's constructor. That
          // order must stay in step with the class, because swapped arguments of the same type
          // would still compile.
          _result = ComprobanteFiscal(_tmpId,_tmpVentaId,_tmpTipoCodigo,_tmpTipoNombre,_tmpPuntoVenta,_tmpNumero,_tmpNumeroVisible,_tmpFecha,_tmpDia,_tmpAmbiente,_tmpCae,_tmpCaeVencimiento,_tmpCuitEmisor,_tmpClienteId,_tmpClienteNombre,_tmpDocTipo,_tmpDocNro,_tmpCondicionIvaReceptor,_tmpTotalCent,_tmpNoGravadoCent,_tmpNetoCent,_tmpExentoCent,_tmpIvaCent,_tmpAsociadoId,_tmpAsociadoTipo,_tmpAsociadoNumero,_tmpMotivo,_tmpMensajesArca,_tmpCreadoEn)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing the statement here releases it before the connection is handed back. The value
        // computed in try is still returned.
        _stmt.close()
      }
    }
  }

  /**
   * Lists every line of one comprobante, ordered by codigo_alicuota. An id with no lines gives an
   * empty list, never null.
   */
  public override suspend fun alicuotas(comprobanteId: Long): List<ComprobanteFiscalIva> {
    val _sql: String = "SELECT * FROM comprobante_fiscal_iva WHERE comprobante_id = ? ORDER BY codigo_alicuota"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, comprobanteId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfComprobanteId: Int = getColumnIndexOrThrow(_stmt, "comprobante_id")
        val _columnIndexOfCodigoAlicuota: Int = getColumnIndexOrThrow(_stmt, "codigo_alicuota")
        val _columnIndexOfPorcentaje: Int = getColumnIndexOrThrow(_stmt, "porcentaje")
        val _columnIndexOfBaseCent: Int = getColumnIndexOrThrow(_stmt, "base_cent")
        val _columnIndexOfIvaCent: Int = getColumnIndexOrThrow(_stmt, "iva_cent")
        val _result: MutableList<ComprobanteFiscalIva> = mutableListOf()
        // Each step() moves to the next result row and returns false after the last one. The loop
        // therefore adds one item per row, in the order the SQL produced them.
        while (_stmt.step()) {
          val _item: ComprobanteFiscalIva
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpComprobanteId: Long
          _tmpComprobanteId = _stmt.getLong(_columnIndexOfComprobanteId)
          val _tmpCodigoAlicuota: Int
          _tmpCodigoAlicuota = _stmt.getLong(_columnIndexOfCodigoAlicuota).toInt()
          val _tmpPorcentaje: Double
          // porcentaje is read with getDouble to match the bindDouble used when the line was
          // written.
          _tmpPorcentaje = _stmt.getDouble(_columnIndexOfPorcentaje)
          val _tmpBaseCent: Long
          _tmpBaseCent = _stmt.getLong(_columnIndexOfBaseCent)
          val _tmpIvaCent: Long
          _tmpIvaCent = _stmt.getLong(_columnIndexOfIvaCent)
          // Arguments follow ComprobanteFiscalIva's constructor order: id, comprobanteId,
          // codigoAlicuota, porcentaje, baseCent, ivaCent.
          _item = ComprobanteFiscalIva(_tmpId,_tmpComprobanteId,_tmpCodigoAlicuota,_tmpPorcentaje,_tmpBaseCent,_tmpIvaCent)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every comprobante whose venta_id equals the argument, earliest fecha first. A row with
   * NULL venta_id never equals a bound value, so comprobantes without a venta never appear here.
   */
  public override suspend fun deVenta(ventaId: Long): List<ComprobanteFiscal> {
    val _sql: String = "SELECT * FROM comprobantes_fiscales WHERE venta_id = ? ORDER BY fecha"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ventaId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVentaId: Int = getColumnIndexOrThrow(_stmt, "venta_id")
        val _columnIndexOfTipoCodigo: Int = getColumnIndexOrThrow(_stmt, "tipo_codigo")
        val _columnIndexOfTipoNombre: Int = getColumnIndexOrThrow(_stmt, "tipo_nombre")
        val _columnIndexOfPuntoVenta: Int = getColumnIndexOrThrow(_stmt, "punto_venta")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfNumeroVisible: Int = getColumnIndexOrThrow(_stmt, "numero_visible")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfAmbiente: Int = getColumnIndexOrThrow(_stmt, "ambiente")
        val _columnIndexOfCae: Int = getColumnIndexOrThrow(_stmt, "cae")
        val _columnIndexOfCaeVencimiento: Int = getColumnIndexOrThrow(_stmt, "cae_vencimiento")
        val _columnIndexOfCuitEmisor: Int = getColumnIndexOrThrow(_stmt, "cuit_emisor")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
        val _columnIndexOfDocTipo: Int = getColumnIndexOrThrow(_stmt, "doc_tipo")
        val _columnIndexOfDocNro: Int = getColumnIndexOrThrow(_stmt, "doc_nro")
        val _columnIndexOfCondicionIvaReceptor: Int = getColumnIndexOrThrow(_stmt, "condicion_iva_receptor")
        val _columnIndexOfTotalCent: Int = getColumnIndexOrThrow(_stmt, "total_cent")
        val _columnIndexOfNoGravadoCent: Int = getColumnIndexOrThrow(_stmt, "no_gravado_cent")
        val _columnIndexOfNetoCent: Int = getColumnIndexOrThrow(_stmt, "neto_cent")
        val _columnIndexOfExentoCent: Int = getColumnIndexOrThrow(_stmt, "exento_cent")
        val _columnIndexOfIvaCent: Int = getColumnIndexOrThrow(_stmt, "iva_cent")
        val _columnIndexOfAsociadoId: Int = getColumnIndexOrThrow(_stmt, "asociado_id")
        val _columnIndexOfAsociadoTipo: Int = getColumnIndexOrThrow(_stmt, "asociado_tipo")
        val _columnIndexOfAsociadoNumero: Int = getColumnIndexOrThrow(_stmt, "asociado_numero")
        val _columnIndexOfMotivo: Int = getColumnIndexOrThrow(_stmt, "motivo")
        val _columnIndexOfMensajesArca: Int = getColumnIndexOrThrow(_stmt, "mensajes_arca")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        // The list starts empty and stays empty when no row matches, so callers get an empty list
        // rather than null.
        val _result: MutableList<ComprobanteFiscal> = mutableListOf()
        while (_stmt.step()) {
          val _item: ComprobanteFiscal
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpVentaId: Long?
          if (_stmt.isNull(_columnIndexOfVentaId)) {
            _tmpVentaId = null
          } else {
            _tmpVentaId = _stmt.getLong(_columnIndexOfVentaId)
          }
          val _tmpTipoCodigo: Int
          _tmpTipoCodigo = _stmt.getLong(_columnIndexOfTipoCodigo).toInt()
          val _tmpTipoNombre: String
          _tmpTipoNombre = _stmt.getText(_columnIndexOfTipoNombre)
          val _tmpPuntoVenta: Int
          _tmpPuntoVenta = _stmt.getLong(_columnIndexOfPuntoVenta).toInt()
          val _tmpNumero: Long
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero)
          val _tmpNumeroVisible: String
          _tmpNumeroVisible = _stmt.getText(_columnIndexOfNumeroVisible)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpAmbiente: String
          _tmpAmbiente = _stmt.getText(_columnIndexOfAmbiente)
          val _tmpCae: String
          _tmpCae = _stmt.getText(_columnIndexOfCae)
          val _tmpCaeVencimiento: String?
          if (_stmt.isNull(_columnIndexOfCaeVencimiento)) {
            _tmpCaeVencimiento = null
          } else {
            _tmpCaeVencimiento = _stmt.getText(_columnIndexOfCaeVencimiento)
          }
          val _tmpCuitEmisor: String
          _tmpCuitEmisor = _stmt.getText(_columnIndexOfCuitEmisor)
          val _tmpClienteId: Long?
          if (_stmt.isNull(_columnIndexOfClienteId)) {
            _tmpClienteId = null
          } else {
            _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
          }
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
          val _tmpDocTipo: Int
          _tmpDocTipo = _stmt.getLong(_columnIndexOfDocTipo).toInt()
          val _tmpDocNro: String
          _tmpDocNro = _stmt.getText(_columnIndexOfDocNro)
          val _tmpCondicionIvaReceptor: Int
          _tmpCondicionIvaReceptor = _stmt.getLong(_columnIndexOfCondicionIvaReceptor).toInt()
          val _tmpTotalCent: Long
          _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
          val _tmpNoGravadoCent: Long
          _tmpNoGravadoCent = _stmt.getLong(_columnIndexOfNoGravadoCent)
          val _tmpNetoCent: Long
          _tmpNetoCent = _stmt.getLong(_columnIndexOfNetoCent)
          val _tmpExentoCent: Long
          _tmpExentoCent = _stmt.getLong(_columnIndexOfExentoCent)
          val _tmpIvaCent: Long
          _tmpIvaCent = _stmt.getLong(_columnIndexOfIvaCent)
          val _tmpAsociadoId: Long?
          if (_stmt.isNull(_columnIndexOfAsociadoId)) {
            _tmpAsociadoId = null
          } else {
            _tmpAsociadoId = _stmt.getLong(_columnIndexOfAsociadoId)
          }
          val _tmpAsociadoTipo: Int?
          if (_stmt.isNull(_columnIndexOfAsociadoTipo)) {
            _tmpAsociadoTipo = null
          } else {
            _tmpAsociadoTipo = _stmt.getLong(_columnIndexOfAsociadoTipo).toInt()
          }
          val _tmpAsociadoNumero: String?
          if (_stmt.isNull(_columnIndexOfAsociadoNumero)) {
            _tmpAsociadoNumero = null
          } else {
            _tmpAsociadoNumero = _stmt.getText(_columnIndexOfAsociadoNumero)
          }
          val _tmpMotivo: String?
          if (_stmt.isNull(_columnIndexOfMotivo)) {
            _tmpMotivo = null
          } else {
            _tmpMotivo = _stmt.getText(_columnIndexOfMotivo)
          }
          val _tmpMensajesArca: String?
          if (_stmt.isNull(_columnIndexOfMensajesArca)) {
            _tmpMensajesArca = null
          } else {
            _tmpMensajesArca = _stmt.getText(_columnIndexOfMensajesArca)
          }
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          _item = ComprobanteFiscal(_tmpId,_tmpVentaId,_tmpTipoCodigo,_tmpTipoNombre,_tmpPuntoVenta,_tmpNumero,_tmpNumeroVisible,_tmpFecha,_tmpDia,_tmpAmbiente,_tmpCae,_tmpCaeVencimiento,_tmpCuitEmisor,_tmpClienteId,_tmpClienteNombre,_tmpDocTipo,_tmpDocNro,_tmpCondicionIvaReceptor,_tmpTotalCent,_tmpNoGravadoCent,_tmpNetoCent,_tmpExentoCent,_tmpIvaCent,_tmpAsociadoId,_tmpAsociadoTipo,_tmpAsociadoNumero,_tmpMotivo,_tmpMensajesArca,_tmpCreadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first comprobante of a venta within one ambiente, skipping rows whose tipo_codigo
   * is 3, 8 or 13. Example: a venta with a tipo 1 row at fecha 100 and a tipo 3 row at fecha 90
   * yields the fecha-100 row, because the tipo 3 row is filtered out before ordering. Rows that
   * tie on fecha come back in no defined order.
   */
  public override suspend fun facturaDeVenta(ventaId: Long, ambiente: String): ComprobanteFiscal? {
    // trimMargin removes each line's indent up to and including the |, and drops the blank first
    // and last lines. What reaches SQLite is plain multi-line SQL.
    val _sql: String = """
        |
        |        SELECT * FROM comprobantes_fiscales
        |        WHERE venta_id = ? AND ambiente = ?
        |          AND tipo_codigo NOT IN (3, 8, 13)
        |        ORDER BY fecha LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ventaId)
        // Arguments bind in the order their ? marks appear in the SQL: venta_id first, then
        // ambiente.
        _argIndex = 2
        _stmt.bindText(_argIndex, ambiente)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVentaId: Int = getColumnIndexOrThrow(_stmt, "venta_id")
        val _columnIndexOfTipoCodigo: Int = getColumnIndexOrThrow(_stmt, "tipo_codigo")
        val _columnIndexOfTipoNombre: Int = getColumnIndexOrThrow(_stmt, "tipo_nombre")
        val _columnIndexOfPuntoVenta: Int = getColumnIndexOrThrow(_stmt, "punto_venta")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfNumeroVisible: Int = getColumnIndexOrThrow(_stmt, "numero_visible")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfAmbiente: Int = getColumnIndexOrThrow(_stmt, "ambiente")
        val _columnIndexOfCae: Int = getColumnIndexOrThrow(_stmt, "cae")
        val _columnIndexOfCaeVencimiento: Int = getColumnIndexOrThrow(_stmt, "cae_vencimiento")
        val _columnIndexOfCuitEmisor: Int = getColumnIndexOrThrow(_stmt, "cuit_emisor")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
        val _columnIndexOfDocTipo: Int = getColumnIndexOrThrow(_stmt, "doc_tipo")
        val _columnIndexOfDocNro: Int = getColumnIndexOrThrow(_stmt, "doc_nro")
        val _columnIndexOfCondicionIvaReceptor: Int = getColumnIndexOrThrow(_stmt, "condicion_iva_receptor")
        val _columnIndexOfTotalCent: Int = getColumnIndexOrThrow(_stmt, "total_cent")
        val _columnIndexOfNoGravadoCent: Int = getColumnIndexOrThrow(_stmt, "no_gravado_cent")
        val _columnIndexOfNetoCent: Int = getColumnIndexOrThrow(_stmt, "neto_cent")
        val _columnIndexOfExentoCent: Int = getColumnIndexOrThrow(_stmt, "exento_cent")
        val _columnIndexOfIvaCent: Int = getColumnIndexOrThrow(_stmt, "iva_cent")
        val _columnIndexOfAsociadoId: Int = getColumnIndexOrThrow(_stmt, "asociado_id")
        val _columnIndexOfAsociadoTipo: Int = getColumnIndexOrThrow(_stmt, "asociado_tipo")
        val _columnIndexOfAsociadoNumero: Int = getColumnIndexOrThrow(_stmt, "asociado_numero")
        val _columnIndexOfMotivo: Int = getColumnIndexOrThrow(_stmt, "motivo")
        val _columnIndexOfMensajesArca: Int = getColumnIndexOrThrow(_stmt, "mensajes_arca")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _result: ComprobanteFiscal?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpVentaId: Long?
          if (_stmt.isNull(_columnIndexOfVentaId)) {
            _tmpVentaId = null
          } else {
            _tmpVentaId = _stmt.getLong(_columnIndexOfVentaId)
          }
          val _tmpTipoCodigo: Int
          _tmpTipoCodigo = _stmt.getLong(_columnIndexOfTipoCodigo).toInt()
          val _tmpTipoNombre: String
          _tmpTipoNombre = _stmt.getText(_columnIndexOfTipoNombre)
          val _tmpPuntoVenta: Int
          _tmpPuntoVenta = _stmt.getLong(_columnIndexOfPuntoVenta).toInt()
          val _tmpNumero: Long
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero)
          val _tmpNumeroVisible: String
          _tmpNumeroVisible = _stmt.getText(_columnIndexOfNumeroVisible)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpAmbiente: String
          _tmpAmbiente = _stmt.getText(_columnIndexOfAmbiente)
          val _tmpCae: String
          _tmpCae = _stmt.getText(_columnIndexOfCae)
          val _tmpCaeVencimiento: String?
          if (_stmt.isNull(_columnIndexOfCaeVencimiento)) {
            _tmpCaeVencimiento = null
          } else {
            _tmpCaeVencimiento = _stmt.getText(_columnIndexOfCaeVencimiento)
          }
          val _tmpCuitEmisor: String
          _tmpCuitEmisor = _stmt.getText(_columnIndexOfCuitEmisor)
          val _tmpClienteId: Long?
          if (_stmt.isNull(_columnIndexOfClienteId)) {
            _tmpClienteId = null
          } else {
            _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
          }
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
          val _tmpDocTipo: Int
          _tmpDocTipo = _stmt.getLong(_columnIndexOfDocTipo).toInt()
          val _tmpDocNro: String
          _tmpDocNro = _stmt.getText(_columnIndexOfDocNro)
          val _tmpCondicionIvaReceptor: Int
          _tmpCondicionIvaReceptor = _stmt.getLong(_columnIndexOfCondicionIvaReceptor).toInt()
          val _tmpTotalCent: Long
          _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
          val _tmpNoGravadoCent: Long
          _tmpNoGravadoCent = _stmt.getLong(_columnIndexOfNoGravadoCent)
          val _tmpNetoCent: Long
          _tmpNetoCent = _stmt.getLong(_columnIndexOfNetoCent)
          val _tmpExentoCent: Long
          _tmpExentoCent = _stmt.getLong(_columnIndexOfExentoCent)
          val _tmpIvaCent: Long
          _tmpIvaCent = _stmt.getLong(_columnIndexOfIvaCent)
          val _tmpAsociadoId: Long?
          if (_stmt.isNull(_columnIndexOfAsociadoId)) {
            _tmpAsociadoId = null
          } else {
            _tmpAsociadoId = _stmt.getLong(_columnIndexOfAsociadoId)
          }
          val _tmpAsociadoTipo: Int?
          if (_stmt.isNull(_columnIndexOfAsociadoTipo)) {
            _tmpAsociadoTipo = null
          } else {
            _tmpAsociadoTipo = _stmt.getLong(_columnIndexOfAsociadoTipo).toInt()
          }
          val _tmpAsociadoNumero: String?
          if (_stmt.isNull(_columnIndexOfAsociadoNumero)) {
            _tmpAsociadoNumero = null
          } else {
            _tmpAsociadoNumero = _stmt.getText(_columnIndexOfAsociadoNumero)
          }
          val _tmpMotivo: String?
          if (_stmt.isNull(_columnIndexOfMotivo)) {
            _tmpMotivo = null
          } else {
            _tmpMotivo = _stmt.getText(_columnIndexOfMotivo)
          }
          val _tmpMensajesArca: String?
          if (_stmt.isNull(_columnIndexOfMensajesArca)) {
            _tmpMensajesArca = null
          } else {
            _tmpMensajesArca = _stmt.getText(_columnIndexOfMensajesArca)
          }
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          _result = ComprobanteFiscal(_tmpId,_tmpVentaId,_tmpTipoCodigo,_tmpTipoNombre,_tmpPuntoVenta,_tmpNumero,_tmpNumeroVisible,_tmpFecha,_tmpDia,_tmpAmbiente,_tmpCae,_tmpCaeVencimiento,_tmpCuitEmisor,_tmpClienteId,_tmpClienteNombre,_tmpDocTipo,_tmpDocNro,_tmpCondicionIvaReceptor,_tmpTotalCent,_tmpNoGravadoCent,_tmpNetoCent,_tmpExentoCent,_tmpIvaCent,_tmpAsociadoId,_tmpAsociadoTipo,_tmpAsociadoNumero,_tmpMotivo,_tmpMensajesArca,_tmpCreadoEn)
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
   * Returns the rows whose asociado_id holds the given comprobante id, earliest fecha first. No
   * tipo_codigo filter is applied, so any row linked through asociado_id is included. A
   * comprobante with no linked rows yields an empty list.
   */
  public override suspend fun notasCreditoDe(comprobanteId: Long): List<ComprobanteFiscal> {
    val _sql: String = """
        |
        |        SELECT * FROM comprobantes_fiscales
        |        WHERE asociado_id = ?
        |        ORDER BY fecha
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, comprobanteId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVentaId: Int = getColumnIndexOrThrow(_stmt, "venta_id")
        val _columnIndexOfTipoCodigo: Int = getColumnIndexOrThrow(_stmt, "tipo_codigo")
        val _columnIndexOfTipoNombre: Int = getColumnIndexOrThrow(_stmt, "tipo_nombre")
        val _columnIndexOfPuntoVenta: Int = getColumnIndexOrThrow(_stmt, "punto_venta")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfNumeroVisible: Int = getColumnIndexOrThrow(_stmt, "numero_visible")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfAmbiente: Int = getColumnIndexOrThrow(_stmt, "ambiente")
        val _columnIndexOfCae: Int = getColumnIndexOrThrow(_stmt, "cae")
        val _columnIndexOfCaeVencimiento: Int = getColumnIndexOrThrow(_stmt, "cae_vencimiento")
        val _columnIndexOfCuitEmisor: Int = getColumnIndexOrThrow(_stmt, "cuit_emisor")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
        val _columnIndexOfDocTipo: Int = getColumnIndexOrThrow(_stmt, "doc_tipo")
        val _columnIndexOfDocNro: Int = getColumnIndexOrThrow(_stmt, "doc_nro")
        val _columnIndexOfCondicionIvaReceptor: Int = getColumnIndexOrThrow(_stmt, "condicion_iva_receptor")
        val _columnIndexOfTotalCent: Int = getColumnIndexOrThrow(_stmt, "total_cent")
        val _columnIndexOfNoGravadoCent: Int = getColumnIndexOrThrow(_stmt, "no_gravado_cent")
        val _columnIndexOfNetoCent: Int = getColumnIndexOrThrow(_stmt, "neto_cent")
        val _columnIndexOfExentoCent: Int = getColumnIndexOrThrow(_stmt, "exento_cent")
        val _columnIndexOfIvaCent: Int = getColumnIndexOrThrow(_stmt, "iva_cent")
        val _columnIndexOfAsociadoId: Int = getColumnIndexOrThrow(_stmt, "asociado_id")
        val _columnIndexOfAsociadoTipo: Int = getColumnIndexOrThrow(_stmt, "asociado_tipo")
        val _columnIndexOfAsociadoNumero: Int = getColumnIndexOrThrow(_stmt, "asociado_numero")
        val _columnIndexOfMotivo: Int = getColumnIndexOrThrow(_stmt, "motivo")
        val _columnIndexOfMensajesArca: Int = getColumnIndexOrThrow(_stmt, "mensajes_arca")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _result: MutableList<ComprobanteFiscal> = mutableListOf()
        while (_stmt.step()) {
          val _item: ComprobanteFiscal
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpVentaId: Long?
          if (_stmt.isNull(_columnIndexOfVentaId)) {
            _tmpVentaId = null
          } else {
            _tmpVentaId = _stmt.getLong(_columnIndexOfVentaId)
          }
          val _tmpTipoCodigo: Int
          _tmpTipoCodigo = _stmt.getLong(_columnIndexOfTipoCodigo).toInt()
          val _tmpTipoNombre: String
          _tmpTipoNombre = _stmt.getText(_columnIndexOfTipoNombre)
          val _tmpPuntoVenta: Int
          _tmpPuntoVenta = _stmt.getLong(_columnIndexOfPuntoVenta).toInt()
          val _tmpNumero: Long
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero)
          val _tmpNumeroVisible: String
          _tmpNumeroVisible = _stmt.getText(_columnIndexOfNumeroVisible)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpAmbiente: String
          _tmpAmbiente = _stmt.getText(_columnIndexOfAmbiente)
          val _tmpCae: String
          _tmpCae = _stmt.getText(_columnIndexOfCae)
          val _tmpCaeVencimiento: String?
          if (_stmt.isNull(_columnIndexOfCaeVencimiento)) {
            _tmpCaeVencimiento = null
          } else {
            _tmpCaeVencimiento = _stmt.getText(_columnIndexOfCaeVencimiento)
          }
          val _tmpCuitEmisor: String
          _tmpCuitEmisor = _stmt.getText(_columnIndexOfCuitEmisor)
          val _tmpClienteId: Long?
          if (_stmt.isNull(_columnIndexOfClienteId)) {
            _tmpClienteId = null
          } else {
            _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
          }
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
          val _tmpDocTipo: Int
          _tmpDocTipo = _stmt.getLong(_columnIndexOfDocTipo).toInt()
          val _tmpDocNro: String
          _tmpDocNro = _stmt.getText(_columnIndexOfDocNro)
          val _tmpCondicionIvaReceptor: Int
          _tmpCondicionIvaReceptor = _stmt.getLong(_columnIndexOfCondicionIvaReceptor).toInt()
          val _tmpTotalCent: Long
          _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
          val _tmpNoGravadoCent: Long
          _tmpNoGravadoCent = _stmt.getLong(_columnIndexOfNoGravadoCent)
          val _tmpNetoCent: Long
          _tmpNetoCent = _stmt.getLong(_columnIndexOfNetoCent)
          val _tmpExentoCent: Long
          _tmpExentoCent = _stmt.getLong(_columnIndexOfExentoCent)
          val _tmpIvaCent: Long
          _tmpIvaCent = _stmt.getLong(_columnIndexOfIvaCent)
          val _tmpAsociadoId: Long?
          if (_stmt.isNull(_columnIndexOfAsociadoId)) {
            _tmpAsociadoId = null
          } else {
            _tmpAsociadoId = _stmt.getLong(_columnIndexOfAsociadoId)
          }
          val _tmpAsociadoTipo: Int?
          if (_stmt.isNull(_columnIndexOfAsociadoTipo)) {
            _tmpAsociadoTipo = null
          } else {
            _tmpAsociadoTipo = _stmt.getLong(_columnIndexOfAsociadoTipo).toInt()
          }
          val _tmpAsociadoNumero: String?
          if (_stmt.isNull(_columnIndexOfAsociadoNumero)) {
            _tmpAsociadoNumero = null
          } else {
            _tmpAsociadoNumero = _stmt.getText(_columnIndexOfAsociadoNumero)
          }
          val _tmpMotivo: String?
          if (_stmt.isNull(_columnIndexOfMotivo)) {
            _tmpMotivo = null
          } else {
            _tmpMotivo = _stmt.getText(_columnIndexOfMotivo)
          }
          val _tmpMensajesArca: String?
          if (_stmt.isNull(_columnIndexOfMensajesArca)) {
            _tmpMensajesArca = null
          } else {
            _tmpMensajesArca = _stmt.getText(_columnIndexOfMensajesArca)
          }
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          _item = ComprobanteFiscal(_tmpId,_tmpVentaId,_tmpTipoCodigo,_tmpTipoNombre,_tmpPuntoVenta,_tmpNumero,_tmpNumeroVisible,_tmpFecha,_tmpDia,_tmpAmbiente,_tmpCae,_tmpCaeVencimiento,_tmpCuitEmisor,_tmpClienteId,_tmpClienteNombre,_tmpDocTipo,_tmpDocNro,_tmpCondicionIvaReceptor,_tmpTotalCent,_tmpNoGravadoCent,_tmpNetoCent,_tmpExentoCent,_tmpIvaCent,_tmpAsociadoId,_tmpAsociadoTipo,_tmpAsociadoNumero,_tmpMotivo,_tmpMensajesArca,_tmpCreadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds up total_cent over every row linked to the comprobante through asociado_id. Example:
   * linked rows of 1500 and 2500 give 4000. With no linked rows, SUM gives NULL and COALESCE turns
   * it into 0, so the result is never null.
   */
  public override suspend fun acreditadoDe(comprobanteId: Long): Long {
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(total_cent), 0) FROM comprobantes_fiscales
        |        WHERE asociado_id = ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, comprobanteId)
        val _result: Long
        // An aggregate with no GROUP BY always produces exactly one row, so this branch is taken
        // every time; the 0L below only covers a missing row.
        if (_stmt.step()) {
          val _tmp: Long
          // The value is read by position 0 because the single result column has no alias to look
          // it up by name.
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
   * Returns one page of comprobantes for an ambiente and a range of dia values, newest fecha
   * first.
   */
  public override suspend fun listar(
    ambiente: String,
    desde: String,
    hasta: String,
    limite: Int,
    salto: Int,
  ): List<ComprobanteFiscal> {
    // BETWEEN includes both ends and compares dia as text. It matches by calendar day only when
    // all dia values share one fixed-width, most-significant-first layout. Passing the same value
    // for desde and hasta selects a single day.
    val _sql: String = """
        |
        |        SELECT * FROM comprobantes_fiscales
        |        WHERE ambiente = ? AND dia BETWEEN ? AND ?
        |        ORDER BY fecha DESC
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ambiente)
        _argIndex = 2
        _stmt.bindText(_argIndex, desde)
        _argIndex = 3
        _stmt.bindText(_argIndex, hasta)
        _argIndex = 4
        // limite and salto page through the newest-first order. Example: limite 20 with salto 40
        // returns the 41st to 60th rows. SQLite treats a negative LIMIT as no limit at all.
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 5
        _stmt.bindLong(_argIndex, salto.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVentaId: Int = getColumnIndexOrThrow(_stmt, "venta_id")
        val _columnIndexOfTipoCodigo: Int = getColumnIndexOrThrow(_stmt, "tipo_codigo")
        val _columnIndexOfTipoNombre: Int = getColumnIndexOrThrow(_stmt, "tipo_nombre")
        val _columnIndexOfPuntoVenta: Int = getColumnIndexOrThrow(_stmt, "punto_venta")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfNumeroVisible: Int = getColumnIndexOrThrow(_stmt, "numero_visible")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfAmbiente: Int = getColumnIndexOrThrow(_stmt, "ambiente")
        val _columnIndexOfCae: Int = getColumnIndexOrThrow(_stmt, "cae")
        val _columnIndexOfCaeVencimiento: Int = getColumnIndexOrThrow(_stmt, "cae_vencimiento")
        val _columnIndexOfCuitEmisor: Int = getColumnIndexOrThrow(_stmt, "cuit_emisor")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
        val _columnIndexOfDocTipo: Int = getColumnIndexOrThrow(_stmt, "doc_tipo")
        val _columnIndexOfDocNro: Int = getColumnIndexOrThrow(_stmt, "doc_nro")
        val _columnIndexOfCondicionIvaReceptor: Int = getColumnIndexOrThrow(_stmt, "condicion_iva_receptor")
        val _columnIndexOfTotalCent: Int = getColumnIndexOrThrow(_stmt, "total_cent")
        val _columnIndexOfNoGravadoCent: Int = getColumnIndexOrThrow(_stmt, "no_gravado_cent")
        val _columnIndexOfNetoCent: Int = getColumnIndexOrThrow(_stmt, "neto_cent")
        val _columnIndexOfExentoCent: Int = getColumnIndexOrThrow(_stmt, "exento_cent")
        val _columnIndexOfIvaCent: Int = getColumnIndexOrThrow(_stmt, "iva_cent")
        val _columnIndexOfAsociadoId: Int = getColumnIndexOrThrow(_stmt, "asociado_id")
        val _columnIndexOfAsociadoTipo: Int = getColumnIndexOrThrow(_stmt, "asociado_tipo")
        val _columnIndexOfAsociadoNumero: Int = getColumnIndexOrThrow(_stmt, "asociado_numero")
        val _columnIndexOfMotivo: Int = getColumnIndexOrThrow(_stmt, "motivo")
        val _columnIndexOfMensajesArca: Int = getColumnIndexOrThrow(_stmt, "mensajes_arca")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _result: MutableList<ComprobanteFiscal> = mutableListOf()
        while (_stmt.step()) {
          val _item: ComprobanteFiscal
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpVentaId: Long?
          if (_stmt.isNull(_columnIndexOfVentaId)) {
            _tmpVentaId = null
          } else {
            _tmpVentaId = _stmt.getLong(_columnIndexOfVentaId)
          }
          val _tmpTipoCodigo: Int
          _tmpTipoCodigo = _stmt.getLong(_columnIndexOfTipoCodigo).toInt()
          val _tmpTipoNombre: String
          _tmpTipoNombre = _stmt.getText(_columnIndexOfTipoNombre)
          val _tmpPuntoVenta: Int
          _tmpPuntoVenta = _stmt.getLong(_columnIndexOfPuntoVenta).toInt()
          val _tmpNumero: Long
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero)
          val _tmpNumeroVisible: String
          _tmpNumeroVisible = _stmt.getText(_columnIndexOfNumeroVisible)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpAmbiente: String
          _tmpAmbiente = _stmt.getText(_columnIndexOfAmbiente)
          val _tmpCae: String
          _tmpCae = _stmt.getText(_columnIndexOfCae)
          val _tmpCaeVencimiento: String?
          if (_stmt.isNull(_columnIndexOfCaeVencimiento)) {
            _tmpCaeVencimiento = null
          } else {
            _tmpCaeVencimiento = _stmt.getText(_columnIndexOfCaeVencimiento)
          }
          val _tmpCuitEmisor: String
          _tmpCuitEmisor = _stmt.getText(_columnIndexOfCuitEmisor)
          val _tmpClienteId: Long?
          if (_stmt.isNull(_columnIndexOfClienteId)) {
            _tmpClienteId = null
          } else {
            _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
          }
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
          val _tmpDocTipo: Int
          _tmpDocTipo = _stmt.getLong(_columnIndexOfDocTipo).toInt()
          val _tmpDocNro: String
          _tmpDocNro = _stmt.getText(_columnIndexOfDocNro)
          val _tmpCondicionIvaReceptor: Int
          _tmpCondicionIvaReceptor = _stmt.getLong(_columnIndexOfCondicionIvaReceptor).toInt()
          val _tmpTotalCent: Long
          _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
          val _tmpNoGravadoCent: Long
          _tmpNoGravadoCent = _stmt.getLong(_columnIndexOfNoGravadoCent)
          val _tmpNetoCent: Long
          _tmpNetoCent = _stmt.getLong(_columnIndexOfNetoCent)
          val _tmpExentoCent: Long
          _tmpExentoCent = _stmt.getLong(_columnIndexOfExentoCent)
          val _tmpIvaCent: Long
          _tmpIvaCent = _stmt.getLong(_columnIndexOfIvaCent)
          val _tmpAsociadoId: Long?
          if (_stmt.isNull(_columnIndexOfAsociadoId)) {
            _tmpAsociadoId = null
          } else {
            _tmpAsociadoId = _stmt.getLong(_columnIndexOfAsociadoId)
          }
          val _tmpAsociadoTipo: Int?
          if (_stmt.isNull(_columnIndexOfAsociadoTipo)) {
            _tmpAsociadoTipo = null
          } else {
            _tmpAsociadoTipo = _stmt.getLong(_columnIndexOfAsociadoTipo).toInt()
          }
          val _tmpAsociadoNumero: String?
          if (_stmt.isNull(_columnIndexOfAsociadoNumero)) {
            _tmpAsociadoNumero = null
          } else {
            _tmpAsociadoNumero = _stmt.getText(_columnIndexOfAsociadoNumero)
          }
          val _tmpMotivo: String?
          if (_stmt.isNull(_columnIndexOfMotivo)) {
            _tmpMotivo = null
          } else {
            _tmpMotivo = _stmt.getText(_columnIndexOfMotivo)
          }
          val _tmpMensajesArca: String?
          if (_stmt.isNull(_columnIndexOfMensajesArca)) {
            _tmpMensajesArca = null
          } else {
            _tmpMensajesArca = _stmt.getText(_columnIndexOfMensajesArca)
          }
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          _item = ComprobanteFiscal(_tmpId,_tmpVentaId,_tmpTipoCodigo,_tmpTipoNombre,_tmpPuntoVenta,_tmpNumero,_tmpNumeroVisible,_tmpFecha,_tmpDia,_tmpAmbiente,_tmpCae,_tmpCaeVencimiento,_tmpCuitEmisor,_tmpClienteId,_tmpClienteNombre,_tmpDocTipo,_tmpDocNro,_tmpCondicionIvaReceptor,_tmpTotalCent,_tmpNoGravadoCent,_tmpNetoCent,_tmpExentoCent,_tmpIvaCent,_tmpAsociadoId,_tmpAsociadoTipo,_tmpAsociadoNumero,_tmpMotivo,_tmpMensajesArca,_tmpCreadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of comprobantes stored for one ambiente and dia, and emits again when that
   * table changes. It is not a suspend function, because the query runs only when the flow is
   * collected.
   */
  public override fun observarEmitidosDelDia(ambiente: String, dia: String): Flow<Int> {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM comprobantes_fiscales
        |        WHERE ambiente = ? AND dia = ?
        |        
        """.trimMargin()
    // The array names the tables being watched. Any committed write to comprobantes_fiscales,
    // including one made through insertar, makes the flow run this block again and emit the
    // current count. The false argument means the query does not open a transaction.
    return createFlow(__db, false, arrayOf("comprobantes_fiscales")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ambiente)
        _argIndex = 2
        _stmt.bindText(_argIndex, dia)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // COUNT(*) is read as Long and narrowed to Int. It always yields one row, so the else
          // branch below is only a fallback.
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
   * Returns which of the given ventaIds have at least one comprobante in this ambiente whose
   * tipo_codigo is not 3, 8 or 13.
   */
  public override suspend fun ventasFacturadas(ambiente: String, ventaIds: List<Long>): List<Long> {
    // The SQL is built on each call because the number of ? marks in the IN list depends on how
    // many ids are passed.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("""
        |
        |        SELECT DISTINCT venta_id FROM comprobantes_fiscales
        |        WHERE ambiente = ? AND venta_id IN (
        """.trimMargin())
    val _inputSize: Int = ventaIds.size
    // appendPlaceholders writes one ? per element, separated by commas. Example: three ids produce
    // IN (?,?,?). For an empty list it writes nothing, leaving IN (), which SQLite accepts and
    // which matches no row. The total number of bound values must stay within SQLite's limit on
    // host parameters.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    // Uses the same tipo_codigo exclusion as facturaDeVenta, so a venta counts here exactly when
    // facturaDeVenta would find a row for it in that ambiente.
    _stringBuilder.append("          AND tipo_codigo NOT IN (3, 8, 13)")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // ambiente takes position 1 because its ? comes before the IN list in the SQL.
        _stmt.bindText(_argIndex, ambiente)
        _argIndex = 2
        // The ids take positions 2 onward, in list order. Example: for [7, 9], 7 binds to 2 and 9
        // binds to 3.
        for (_item: Long in ventaIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<Long> = mutableListOf()
        // DISTINCT returns each matching venta_id once, even when the input repeats an id or a
        // venta has several rows. With no ORDER BY, the output order is not defined.
        while (_stmt.step()) {
          val _item_1: Long
          _item_1 = _stmt.getLong(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every comprobante of an ambiente within an inclusive dia range, with no paging.
   */
  public override suspend fun libroIva(
    ambiente: String,
    desde: String,
    hasta: String,
  ): List<ComprobanteFiscal> {
    // The rows are sorted by dia, then tipo_codigo, punto_venta and numero. Within a day, each
    // tipo and punto_venta forms a run in ascending numero.
    val _sql: String = """
        |
        |        SELECT * FROM comprobantes_fiscales
        |        WHERE ambiente = ? AND dia BETWEEN ? AND ?
        |        ORDER BY dia, tipo_codigo, punto_venta, numero
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ambiente)
        _argIndex = 2
        _stmt.bindText(_argIndex, desde)
        _argIndex = 3
        _stmt.bindText(_argIndex, hasta)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVentaId: Int = getColumnIndexOrThrow(_stmt, "venta_id")
        val _columnIndexOfTipoCodigo: Int = getColumnIndexOrThrow(_stmt, "tipo_codigo")
        val _columnIndexOfTipoNombre: Int = getColumnIndexOrThrow(_stmt, "tipo_nombre")
        val _columnIndexOfPuntoVenta: Int = getColumnIndexOrThrow(_stmt, "punto_venta")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfNumeroVisible: Int = getColumnIndexOrThrow(_stmt, "numero_visible")
        val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
        val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
        val _columnIndexOfAmbiente: Int = getColumnIndexOrThrow(_stmt, "ambiente")
        val _columnIndexOfCae: Int = getColumnIndexOrThrow(_stmt, "cae")
        val _columnIndexOfCaeVencimiento: Int = getColumnIndexOrThrow(_stmt, "cae_vencimiento")
        val _columnIndexOfCuitEmisor: Int = getColumnIndexOrThrow(_stmt, "cuit_emisor")
        val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
        val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
        val _columnIndexOfDocTipo: Int = getColumnIndexOrThrow(_stmt, "doc_tipo")
        val _columnIndexOfDocNro: Int = getColumnIndexOrThrow(_stmt, "doc_nro")
        val _columnIndexOfCondicionIvaReceptor: Int = getColumnIndexOrThrow(_stmt, "condicion_iva_receptor")
        val _columnIndexOfTotalCent: Int = getColumnIndexOrThrow(_stmt, "total_cent")
        val _columnIndexOfNoGravadoCent: Int = getColumnIndexOrThrow(_stmt, "no_gravado_cent")
        val _columnIndexOfNetoCent: Int = getColumnIndexOrThrow(_stmt, "neto_cent")
        val _columnIndexOfExentoCent: Int = getColumnIndexOrThrow(_stmt, "exento_cent")
        val _columnIndexOfIvaCent: Int = getColumnIndexOrThrow(_stmt, "iva_cent")
        val _columnIndexOfAsociadoId: Int = getColumnIndexOrThrow(_stmt, "asociado_id")
        val _columnIndexOfAsociadoTipo: Int = getColumnIndexOrThrow(_stmt, "asociado_tipo")
        val _columnIndexOfAsociadoNumero: Int = getColumnIndexOrThrow(_stmt, "asociado_numero")
        val _columnIndexOfMotivo: Int = getColumnIndexOrThrow(_stmt, "motivo")
        val _columnIndexOfMensajesArca: Int = getColumnIndexOrThrow(_stmt, "mensajes_arca")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _result: MutableList<ComprobanteFiscal> = mutableListOf()
        while (_stmt.step()) {
          val _item: ComprobanteFiscal
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpVentaId: Long?
          if (_stmt.isNull(_columnIndexOfVentaId)) {
            _tmpVentaId = null
          } else {
            _tmpVentaId = _stmt.getLong(_columnIndexOfVentaId)
          }
          val _tmpTipoCodigo: Int
          _tmpTipoCodigo = _stmt.getLong(_columnIndexOfTipoCodigo).toInt()
          val _tmpTipoNombre: String
          _tmpTipoNombre = _stmt.getText(_columnIndexOfTipoNombre)
          val _tmpPuntoVenta: Int
          _tmpPuntoVenta = _stmt.getLong(_columnIndexOfPuntoVenta).toInt()
          val _tmpNumero: Long
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero)
          val _tmpNumeroVisible: String
          _tmpNumeroVisible = _stmt.getText(_columnIndexOfNumeroVisible)
          val _tmpFecha: Long
          _tmpFecha = _stmt.getLong(_columnIndexOfFecha)
          val _tmpDia: String
          _tmpDia = _stmt.getText(_columnIndexOfDia)
          val _tmpAmbiente: String
          _tmpAmbiente = _stmt.getText(_columnIndexOfAmbiente)
          val _tmpCae: String
          _tmpCae = _stmt.getText(_columnIndexOfCae)
          val _tmpCaeVencimiento: String?
          if (_stmt.isNull(_columnIndexOfCaeVencimiento)) {
            _tmpCaeVencimiento = null
          } else {
            _tmpCaeVencimiento = _stmt.getText(_columnIndexOfCaeVencimiento)
          }
          val _tmpCuitEmisor: String
          _tmpCuitEmisor = _stmt.getText(_columnIndexOfCuitEmisor)
          val _tmpClienteId: Long?
          if (_stmt.isNull(_columnIndexOfClienteId)) {
            _tmpClienteId = null
          } else {
            _tmpClienteId = _stmt.getLong(_columnIndexOfClienteId)
          }
          val _tmpClienteNombre: String
          _tmpClienteNombre = _stmt.getText(_columnIndexOfClienteNombre)
          val _tmpDocTipo: Int
          _tmpDocTipo = _stmt.getLong(_columnIndexOfDocTipo).toInt()
          val _tmpDocNro: String
          _tmpDocNro = _stmt.getText(_columnIndexOfDocNro)
          val _tmpCondicionIvaReceptor: Int
          _tmpCondicionIvaReceptor = _stmt.getLong(_columnIndexOfCondicionIvaReceptor).toInt()
          val _tmpTotalCent: Long
          _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
          val _tmpNoGravadoCent: Long
          _tmpNoGravadoCent = _stmt.getLong(_columnIndexOfNoGravadoCent)
          val _tmpNetoCent: Long
          _tmpNetoCent = _stmt.getLong(_columnIndexOfNetoCent)
          val _tmpExentoCent: Long
          _tmpExentoCent = _stmt.getLong(_columnIndexOfExentoCent)
          val _tmpIvaCent: Long
          _tmpIvaCent = _stmt.getLong(_columnIndexOfIvaCent)
          val _tmpAsociadoId: Long?
          if (_stmt.isNull(_columnIndexOfAsociadoId)) {
            _tmpAsociadoId = null
          } else {
            _tmpAsociadoId = _stmt.getLong(_columnIndexOfAsociadoId)
          }
          val _tmpAsociadoTipo: Int?
          if (_stmt.isNull(_columnIndexOfAsociadoTipo)) {
            _tmpAsociadoTipo = null
          } else {
            _tmpAsociadoTipo = _stmt.getLong(_columnIndexOfAsociadoTipo).toInt()
          }
          val _tmpAsociadoNumero: String?
          if (_stmt.isNull(_columnIndexOfAsociadoNumero)) {
            _tmpAsociadoNumero = null
          } else {
            _tmpAsociadoNumero = _stmt.getText(_columnIndexOfAsociadoNumero)
          }
          val _tmpMotivo: String?
          if (_stmt.isNull(_columnIndexOfMotivo)) {
            _tmpMotivo = null
          } else {
            _tmpMotivo = _stmt.getText(_columnIndexOfMotivo)
          }
          val _tmpMensajesArca: String?
          if (_stmt.isNull(_columnIndexOfMensajesArca)) {
            _tmpMensajesArca = null
          } else {
            _tmpMensajesArca = _stmt.getText(_columnIndexOfMensajesArca)
          }
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          _item = ComprobanteFiscal(_tmpId,_tmpVentaId,_tmpTipoCodigo,_tmpTipoNombre,_tmpPuntoVenta,_tmpNumero,_tmpNumeroVisible,_tmpFecha,_tmpDia,_tmpAmbiente,_tmpCae,_tmpCaeVencimiento,_tmpCuitEmisor,_tmpClienteId,_tmpClienteNombre,_tmpDocTipo,_tmpDocNro,_tmpCondicionIvaReceptor,_tmpTotalCent,_tmpNoGravadoCent,_tmpNetoCent,_tmpExentoCent,_tmpIvaCent,_tmpAsociadoId,_tmpAsociadoTipo,_tmpAsociadoNumero,_tmpMotivo,_tmpMensajesArca,_tmpCreadoEn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the lines of every comprobante that libroIva selects for the same arguments, because
   * the WHERE clause on c is identical to libroIva's filter.
   */
  public override suspend fun alicuotasDelPeriodo(
    ambiente: String,
    desde: String,
    hasta: String,
  ): List<ComprobanteFiscalIva> {
    // iva.* limits the selected columns to the line table. Both tables have id and iva_cent
    // columns, and this keeps the name lookups below on the line's own values. Ordering by
    // comprobante_id keeps each comprobante's lines next to each other.
    val _sql: String = """
        |
        |        SELECT iva.* FROM comprobante_fiscal_iva iva
        |        JOIN comprobantes_fiscales c ON c.id = iva.comprobante_id
        |        WHERE c.ambiente = ? AND c.dia BETWEEN ? AND ?
        |        ORDER BY iva.comprobante_id, iva.codigo_alicuota
        |        
        """.trimMargin()
    // Read-only and outside a transaction, like the other reads. The join is evaluated inside this
    // single statement.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ambiente)
        _argIndex = 2
        _stmt.bindText(_argIndex, desde)
        _argIndex = 3
        _stmt.bindText(_argIndex, hasta)
        // Because of iva.*, these six names resolve to the comprobante_fiscal_iva columns, the
        // same set that alicuotas reads.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfComprobanteId: Int = getColumnIndexOrThrow(_stmt, "comprobante_id")
        val _columnIndexOfCodigoAlicuota: Int = getColumnIndexOrThrow(_stmt, "codigo_alicuota")
        val _columnIndexOfPorcentaje: Int = getColumnIndexOrThrow(_stmt, "porcentaje")
        val _columnIndexOfBaseCent: Int = getColumnIndexOrThrow(_stmt, "base_cent")
        val _columnIndexOfIvaCent: Int = getColumnIndexOrThrow(_stmt, "iva_cent")
        val _result: MutableList<ComprobanteFiscalIva> = mutableListOf()
        while (_stmt.step()) {
          val _item: ComprobanteFiscalIva
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpComprobanteId: Long
          _tmpComprobanteId = _stmt.getLong(_columnIndexOfComprobanteId)
          val _tmpCodigoAlicuota: Int
          _tmpCodigoAlicuota = _stmt.getLong(_columnIndexOfCodigoAlicuota).toInt()
          val _tmpPorcentaje: Double
          _tmpPorcentaje = _stmt.getDouble(_columnIndexOfPorcentaje)
          val _tmpBaseCent: Long
          _tmpBaseCent = _stmt.getLong(_columnIndexOfBaseCent)
          val _tmpIvaCent: Long
          _tmpIvaCent = _stmt.getLong(_columnIndexOfIvaCent)
          _item = ComprobanteFiscalIva(_tmpId,_tmpComprobanteId,_tmpCodigoAlicuota,_tmpPorcentaje,_tmpBaseCent,_tmpIvaCent)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the highest numero already stored for one ambiente, tipo_codigo and punto_venta, or 0
   * when none exists. Example: with numero values 1, 2 and 5 stored for that combination, the
   * result is 5. A combination that has no rows gives 0.
   */
  public override suspend fun ultimoNumero(
    ambiente: String,
    tipoCodigo: Int,
    puntoVenta: Int,
  ): Long {
    // MAX over no rows gives NULL, and COALESCE maps that to 0, so the single result column always
    // holds an integer.
    val _sql: String = """
        |
        |        SELECT COALESCE(MAX(numero), 0) FROM comprobantes_fiscales
        |        WHERE ambiente = ? AND tipo_codigo = ?
        |          AND punto_venta = ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding order follows the ? marks: ambiente, then tipoCodigo, then puntoVenta, with both
        // Ints widened to Long.
        _stmt.bindText(_argIndex, ambiente)
        _argIndex = 2
        _stmt.bindLong(_argIndex, tipoCodigo.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, puntoVenta.toLong())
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
   * Lists the converter classes this DAO needs; the list below is empty.
   */
  public companion object {
    /**
     * Returns an empty list because every column maps directly to Long, Int, String or Double, so
     * no converter is involved in binding or reading.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
