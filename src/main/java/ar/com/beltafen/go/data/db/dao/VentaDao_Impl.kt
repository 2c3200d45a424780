/*
 * Maps sales (ventas), their line items and their payments between Kotlin objects and three SQLite
 * tables through Room's statement API. Writes go through three insert adapters, which bind an
 * entity's fields to positional parameters in column order. Each write runs in a write transaction
 * via performSuspending. Reads prepare a statement, bind arguments, step through rows and rebuild
 * entities column by column, closing the statement in a finally block. The id returned by insertar
 * is the value that links items and pagos through venta_id; each insert call is its own
 * transaction, so the three are only atomic together if the caller wraps them. Summary queries add
 * up only CONFIRMADA sales, and the two observar methods return Flows that rerun their query
 * whenever the ventas table changes.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import ar.com.beltafen.go.data.db.ResumenDia
import ar.com.beltafen.go.data.db.VentaListado
import ar.com.beltafen.go.data.db.entity.Venta
import ar.com.beltafen.go.data.db.entity.VentaItem
import ar.com.beltafen.go.data.db.entity.VentaPago

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:no-multi-spaces")
public class VentaDao_Impl(
    __db: RoomDatabase,
) : VentaDao {
    /**
     * The database whose connections every method borrows through performSuspending or createFlow;
     * assigned once in init from the constructor parameter of the same name.
     */
    private val __db: RoomDatabase

    /**
     * Insert adapter for the ventas table; insertar uses it through insertAndReturnId, so the
     * caller gets back the rowid of the new row.
     */
    private val __insertAdapterOfVenta: EntityInsertAdapter<Venta> =
        object : EntityInsertAdapter<Venta>() {
            // nullif(?, 0) turns an id of 0 into NULL, which makes SQLite pick the next rowid
            // itself. A Venta built with id = 0 gets 57 when 56 is the highest existing rowid,
            // while a nonzero id is stored as given. OR ABORT makes a constraint violation throw
            // and undo this statement.
            protected override fun createQuery(): String =
                "INSERT OR ABORT INTO `ventas` (`id`,`numero`,`fecha`,`dia`,`cliente_id`,`cliente_nombre`,`total_cent`,`costo_cent`,`cantidad_items`,`caja_id`,`estado`,`observaciones`,`anulada_en`,`creado_en`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: Venta,
            ) {
                // Parameter positions must follow the column list in createQuery exactly; adding
                // or moving a column means changing both places in the same order, or values land
                // in the wrong columns.
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.numero)
                statement.bindLong(3, entity.fecha)
                statement.bindText(4, entity.dia)
                statement.bindLong(5, entity.clienteId)
                statement.bindText(6, entity.clienteNombre)
                statement.bindLong(7, entity.totalCent)
                statement.bindLong(8, entity.costoCent)
                statement.bindLong(9, entity.cantidadItems.toLong())
                // Nullable fields are copied to a local first so the null check and the bind see
                // the same value, then bound as SQL NULL when absent, since bindLong and bindText
                // take only non-null values.
                val _tmpCajaId: Long? = entity.cajaId
                if (_tmpCajaId == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindLong(10, _tmpCajaId)
                }
                statement.bindText(11, entity.estado)
                val _tmpObservaciones: String? = entity.observaciones
                if (_tmpObservaciones == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpObservaciones)
                }
                val _tmpAnuladaEn: Long? = entity.anuladaEn
                if (_tmpAnuladaEn == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindLong(13, _tmpAnuladaEn)
                }
                statement.bindLong(14, entity.creadoEn)
            }
        }

    /**
     * Insert adapter for venta_items. It is used with the list overload of insert, which runs the
     * same statement once per element and reports no ids back.
     */
    private val __insertAdapterOfVentaItem: EntityInsertAdapter<VentaItem> =
        object : EntityInsertAdapter<VentaItem>() {
            // Same nullif rule as ventas: an item built with id = 0 receives a fresh rowid.
            protected override fun createQuery(): String =
                "INSERT OR ABORT INTO `venta_items` (`id`,`venta_id`,`nro_renglon`,`articulo_id`,`codigo`,`descripcion`,`cantidad`,`precio_unit_cent`,`costo_unit_cent`,`importe_cent`,`iva_tipo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: VentaItem,
            ) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.ventaId)
                statement.bindLong(3, entity.nroRenglon.toLong())
                statement.bindLong(4, entity.articuloId)
                statement.bindText(5, entity.codigo)
                statement.bindText(6, entity.descripcion)
                // cantidad is the only floating-point column, so fractional quantities such as 1.5
                // are kept; every money field stays in integer cents.
                statement.bindDouble(7, entity.cantidad)
                statement.bindLong(8, entity.precioUnitCent)
                statement.bindLong(9, entity.costoUnitCent)
                statement.bindLong(10, entity.importeCent)
                statement.bindText(11, entity.ivaTipo)
            }
        }

    /**
     * Insert adapter for venta_pagos, used by insertarPagos with the list overload of insert.
     */
    private val __insertAdapterOfVentaPago: EntityInsertAdapter<VentaPago> =
        object : EntityInsertAdapter<VentaPago>() {
            // A payment with id 0 gets a generated rowid; referencia is the only optional column
            // in this table.
            protected override fun createQuery(): String =
                "INSERT OR ABORT INTO `venta_pagos` (`id`,`venta_id`,`medio_pago_id`,`medio_nombre`,`importe_cent`,`referencia`) VALUES (nullif(?, 0),?,?,?,?,?)"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: VentaPago,
            ) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.ventaId)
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

    init {
        this.__db = __db
    }

    /**
     * Runs in a writable transaction (read-only false, in-transaction true). Returns the rowid
     * SQLite assigned, or the explicit id when one was set. If the insert aborts, the exception
     * propagates and nothing from this call is written.
     */
    public override suspend fun insertar(venta: Venta): Long {
        return performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            __insertAdapterOfVenta.insertAndReturnId(_connection, venta)
        }
    }

    /**
     * Inserts every item in the list inside one transaction, so if any row aborts, the rows
     * already inserted by this call are rolled back too. An empty list writes nothing. Each item's
     * ventaId is stored exactly as given.
     */
    public override suspend fun insertarItems(items: List<VentaItem>) {
        performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            __insertAdapterOfVentaItem.insert(_connection, items)
        }
    }

    /**
     * Same pattern as insertarItems, for payments: one transaction for the whole list, rolled back
     * together if any row aborts.
     */
    public override suspend fun insertarPagos(pagos: List<VentaPago>) {
        performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            __insertAdapterOfVentaPago.insert(_connection, pagos)
        }
    }

    /**
     * Counts every sale whose dia equals the argument, whatever its estado, so ANULADA sales are
     * included. By contrast, resumen and the observar methods count only CONFIRMADA ones. Runs
     * read-only and without a transaction.
     */
    public override suspend fun cantidadDelDia(dia: String): Int {
        val _sql: String = "SELECT COUNT(*) FROM ventas WHERE dia = ?"
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The statement is closed in finally, so it is released even when binding or reading
            // throws.
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, dia)
                val _result: Int
                // COUNT(*) always yields exactly one row, so the else branch is only a fallback
                // that returns 0.
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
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
     * Looks up one sale by id and returns null when no row has that id.
     */
    public override suspend fun porId(id: Long): Venta? {
        val _sql: String = "SELECT * FROM ventas WHERE id = ?"
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                // Column positions are looked up by name because SELECT * fixes no order in this
                // code; a renamed or missing column throws here before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
                val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
                val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
                val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
                val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
                val _columnIndexOfTotalCent: Int = getColumnIndexOrThrow(_stmt, "total_cent")
                val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
                val _columnIndexOfCantidadItems: Int = getColumnIndexOrThrow(_stmt, "cantidad_items")
                val _columnIndexOfCajaId: Int = getColumnIndexOrThrow(_stmt, "caja_id")
                val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
                val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
                val _columnIndexOfAnuladaEn: Int = getColumnIndexOrThrow(_stmt, "anulada_en")
                val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
                // Only the first row is read; any further rows with the same id would be ignored.
                val _result: Venta?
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
                    val _tmpTotalCent: Long
                    _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
                    val _tmpCostoCent: Long
                    _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
                    val _tmpCantidadItems: Int
                    _tmpCantidadItems = _stmt.getLong(_columnIndexOfCantidadItems).toInt()
                    // Nullable columns are checked with isNull before reading, because getLong on
                    // a NULL returns 0 and would blur the difference between no caja and caja 0.
                    val _tmpCajaId: Long?
                    if (_stmt.isNull(_columnIndexOfCajaId)) {
                        _tmpCajaId = null
                    } else {
                        _tmpCajaId = _stmt.getLong(_columnIndexOfCajaId)
                    }
                    val _tmpEstado: String
                    _tmpEstado = _stmt.getText(_columnIndexOfEstado)
                    val _tmpObservaciones: String?
                    if (_stmt.isNull(_columnIndexOfObservaciones)) {
                        _tmpObservaciones = null
                    } else {
                        _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
                    }
                    val _tmpAnuladaEn: Long?
                    if (_stmt.isNull(_columnIndexOfAnuladaEn)) {
                        _tmpAnuladaEn = null
                    } else {
                        _tmpAnuladaEn = _stmt.getLong(_columnIndexOfAnuladaEn)
                    }
                    val _tmpCreadoEn: Long
                    _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
                    _result =
                        Venta(
                            id = _tmpId,
                            numero = _tmpNumero,
                            fecha = _tmpFecha,
                            dia = _tmpDia,
                            clienteId = _tmpClienteId,
                            clienteNombre = _tmpClienteNombre,
                            totalCent = _tmpTotalCent,
                            costoCent = _tmpCostoCent,
                            cantidadItems = _tmpCantidadItems,
                            cajaId = _tmpCajaId,
                            estado = _tmpEstado,
                            observaciones = _tmpObservaciones,
                            anuladaEn = _tmpAnuladaEn,
                            creadoEn = _tmpCreadoEn,
                        )
                } else {
                    // No matching row gives null rather than an exception.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns a sale's items ordered by nro_renglon, so lines come back in their recorded line
     * order whatever their insertion order. An unknown ventaId gives an empty list.
     */
    public override suspend fun items(ventaId: Long): List<VentaItem> {
        val _sql: String = "SELECT * FROM venta_items WHERE venta_id = ? ORDER BY nro_renglon"
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, ventaId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfVentaId: Int = getColumnIndexOrThrow(_stmt, "venta_id")
                val _columnIndexOfNroRenglon: Int = getColumnIndexOrThrow(_stmt, "nro_renglon")
                val _columnIndexOfArticuloId: Int = getColumnIndexOrThrow(_stmt, "articulo_id")
                val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
                val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
                val _columnIndexOfCantidad: Int = getColumnIndexOrThrow(_stmt, "cantidad")
                val _columnIndexOfPrecioUnitCent: Int = getColumnIndexOrThrow(_stmt, "precio_unit_cent")
                val _columnIndexOfCostoUnitCent: Int = getColumnIndexOrThrow(_stmt, "costo_unit_cent")
                val _columnIndexOfImporteCent: Int = getColumnIndexOrThrow(_stmt, "importe_cent")
                val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
                // The list starts empty and grows one entry per row, so zero matching rows return
                // an empty list, never null.
                val _result: MutableList<VentaItem> = mutableListOf<VentaItem>()
                // Each step advances one row; the loop ends when step returns false after the last
                // row.
                while (_stmt.step()) {
                    val _item: VentaItem
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpVentaId: Long
                    _tmpVentaId = _stmt.getLong(_columnIndexOfVentaId)
                    val _tmpNroRenglon: Int
                    _tmpNroRenglon = _stmt.getLong(_columnIndexOfNroRenglon).toInt()
                    val _tmpArticuloId: Long
                    _tmpArticuloId = _stmt.getLong(_columnIndexOfArticuloId)
                    val _tmpCodigo: String
                    _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
                    val _tmpDescripcion: String
                    _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
                    val _tmpCantidad: Double
                    _tmpCantidad = _stmt.getDouble(_columnIndexOfCantidad)
                    val _tmpPrecioUnitCent: Long
                    _tmpPrecioUnitCent = _stmt.getLong(_columnIndexOfPrecioUnitCent)
                    val _tmpCostoUnitCent: Long
                    _tmpCostoUnitCent = _stmt.getLong(_columnIndexOfCostoUnitCent)
                    val _tmpImporteCent: Long
                    _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
                    val _tmpIvaTipo: String
                    _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
                    _item =
                        VentaItem(
                            id = _tmpId,
                            ventaId = _tmpVentaId,
                            nroRenglon = _tmpNroRenglon,
                            articuloId = _tmpArticuloId,
                            codigo = _tmpCodigo,
                            descripcion = _tmpDescripcion,
                            cantidad = _tmpCantidad,
                            precioUnitCent = _tmpPrecioUnitCent,
                            costoUnitCent = _tmpCostoUnitCent,
                            importeCent = _tmpImporteCent,
                            ivaTipo = _tmpIvaTipo,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns a sale's payments in id order; with generated ids this normally follows insertion
     * order. An unknown ventaId gives an empty list.
     */
    public override suspend fun pagos(ventaId: Long): List<VentaPago> {
        val _sql: String = "SELECT * FROM venta_pagos WHERE venta_id = ? ORDER BY id"
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, ventaId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfVentaId: Int = getColumnIndexOrThrow(_stmt, "venta_id")
                val _columnIndexOfMedioPagoId: Int = getColumnIndexOrThrow(_stmt, "medio_pago_id")
                val _columnIndexOfMedioNombre: Int = getColumnIndexOrThrow(_stmt, "medio_nombre")
                val _columnIndexOfImporteCent: Int = getColumnIndexOrThrow(_stmt, "importe_cent")
                val _columnIndexOfReferencia: Int = getColumnIndexOrThrow(_stmt, "referencia")
                val _result: MutableList<VentaPago> = mutableListOf<VentaPago>()
                while (_stmt.step()) {
                    val _item: VentaPago
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpVentaId: Long
                    _tmpVentaId = _stmt.getLong(_columnIndexOfVentaId)
                    val _tmpMedioPagoId: Long
                    _tmpMedioPagoId = _stmt.getLong(_columnIndexOfMedioPagoId)
                    val _tmpMedioNombre: String
                    _tmpMedioNombre = _stmt.getText(_columnIndexOfMedioNombre)
                    val _tmpImporteCent: Long
                    _tmpImporteCent = _stmt.getLong(_columnIndexOfImporteCent)
                    val _tmpReferencia: String?
                    if (_stmt.isNull(_columnIndexOfReferencia)) {
                        _tmpReferencia = null
                    } else {
                        _tmpReferencia = _stmt.getText(_columnIndexOfReferencia)
                    }
                    _item =
                        VentaPago(
                            id = _tmpId,
                            ventaId = _tmpVentaId,
                            medioPagoId = _tmpMedioPagoId,
                            medioNombre = _tmpMedioNombre,
                            importeCent = _tmpImporteCent,
                            referencia = _tmpReferencia,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Pages through sales in a dia range, newest fecha first, optionally for one client. Each row
     * carries a text list of that sale's payment method names.
     */
    public override suspend fun listar(
        desde: String,
        hasta: String,
        clienteId: Long?,
        limite: Int,
        salto: Int,
    ): List<VentaListado> {
        // BETWEEN is inclusive at both ends and compares dia as text, so desde and hasta must use
        // the same text format as the stored dia values for the range to hold. The correlated
        // subquery joins medio_nombre values with ' + ': payments named Efectivo and Tarjeta give
        // 'Efectivo + Tarjeta', while a sale without payments gives NULL. SQLite does not promise
        // the order of the joined names.
        val _sql: String =
            "\n        SELECT v.*, (\n            SELECT GROUP_CONCAT(p.medio_nombre, ' + ')\n            FROM venta_pagos p WHERE p.venta_id = v.id\n        ) AS medios\n        FROM ventas v\n        WHERE v.dia BETWEEN ? AND ?\n          AND (? IS NULL OR v.cliente_id = ?)\n        ORDER BY v.fecha DESC\n        LIMIT ? OFFSET ?\n        "
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, desde)
                _argIndex = 2
                _stmt.bindText(_argIndex, hasta)
                _argIndex = 3
                // clienteId is bound to both the third and fourth parameters. When it is null, '?
                // IS NULL' is true and sales of every client pass. Otherwise the condition reduces
                // to v.cliente_id = clienteId.
                if (clienteId == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, clienteId)
                }
                _argIndex = 4
                if (clienteId == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, clienteId)
                }
                _argIndex = 5
                // LIMIT and OFFSET page the fecha-descending result: limite = 20 and salto = 40
                // return the 41st to 60th newest sales in the range. In SQLite a negative limite
                // means no upper bound.
                _stmt.bindLong(_argIndex, limite.toLong())
                _argIndex = 6
                _stmt.bindLong(_argIndex, salto.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
                val _columnIndexOfFecha: Int = getColumnIndexOrThrow(_stmt, "fecha")
                val _columnIndexOfDia: Int = getColumnIndexOrThrow(_stmt, "dia")
                val _columnIndexOfClienteId: Int = getColumnIndexOrThrow(_stmt, "cliente_id")
                val _columnIndexOfClienteNombre: Int = getColumnIndexOrThrow(_stmt, "cliente_nombre")
                val _columnIndexOfTotalCent: Int = getColumnIndexOrThrow(_stmt, "total_cent")
                val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
                val _columnIndexOfCantidadItems: Int = getColumnIndexOrThrow(_stmt, "cantidad_items")
                val _columnIndexOfCajaId: Int = getColumnIndexOrThrow(_stmt, "caja_id")
                val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
                val _columnIndexOfObservaciones: Int = getColumnIndexOrThrow(_stmt, "observaciones")
                val _columnIndexOfAnuladaEn: Int = getColumnIndexOrThrow(_stmt, "anulada_en")
                val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
                // medios is the alias of the subquery, not a ventas column, so it is read
                // separately and then paired with the rebuilt Venta.
                val _columnIndexOfMedios: Int = getColumnIndexOrThrow(_stmt, "medios")
                val _result: MutableList<VentaListado> = mutableListOf<VentaListado>()
                while (_stmt.step()) {
                    val _item: VentaListado
                    val _tmpVenta: Venta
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
                    val _tmpTotalCent: Long
                    _tmpTotalCent = _stmt.getLong(_columnIndexOfTotalCent)
                    val _tmpCostoCent: Long
                    _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
                    val _tmpCantidadItems: Int
                    _tmpCantidadItems = _stmt.getLong(_columnIndexOfCantidadItems).toInt()
                    val _tmpCajaId: Long?
                    if (_stmt.isNull(_columnIndexOfCajaId)) {
                        _tmpCajaId = null
                    } else {
                        _tmpCajaId = _stmt.getLong(_columnIndexOfCajaId)
                    }
                    val _tmpEstado: String
                    _tmpEstado = _stmt.getText(_columnIndexOfEstado)
                    val _tmpObservaciones: String?
                    if (_stmt.isNull(_columnIndexOfObservaciones)) {
                        _tmpObservaciones = null
                    } else {
                        _tmpObservaciones = _stmt.getText(_columnIndexOfObservaciones)
                    }
                    val _tmpAnuladaEn: Long?
                    if (_stmt.isNull(_columnIndexOfAnuladaEn)) {
                        _tmpAnuladaEn = null
                    } else {
                        _tmpAnuladaEn = _stmt.getLong(_columnIndexOfAnuladaEn)
                    }
                    val _tmpCreadoEn: Long
                    _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
                    _tmpVenta =
                        Venta(
                            id = _tmpId,
                            numero = _tmpNumero,
                            fecha = _tmpFecha,
                            dia = _tmpDia,
                            clienteId = _tmpClienteId,
                            clienteNombre = _tmpClienteNombre,
                            totalCent = _tmpTotalCent,
                            costoCent = _tmpCostoCent,
                            cantidadItems = _tmpCantidadItems,
                            cajaId = _tmpCajaId,
                            estado = _tmpEstado,
                            observaciones = _tmpObservaciones,
                            anuladaEn = _tmpAnuladaEn,
                            creadoEn = _tmpCreadoEn,
                        )
                    // medios is NULL when the sale has no payments, and it stays null in the
                    // VentaListado.
                    val _tmpMedios: String?
                    if (_stmt.isNull(_columnIndexOfMedios)) {
                        _tmpMedios = null
                    } else {
                        _tmpMedios = _stmt.getText(_columnIndexOfMedios)
                    }
                    _item = VentaListado(venta = _tmpVenta, medios = _tmpMedios)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Totals for CONFIRMADA sales in an inclusive dia range, computed in one read-only query.
     */
    public override suspend fun resumen(
        desde: String,
        hasta: String,
    ): ResumenDia {
        // Only rows with estado = 'CONFIRMADA' count. With no matching rows SUM yields NULL, so
        // COALESCE returns 0 for both totals and COUNT gives 0; an empty range therefore yields
        // ResumenDia(0, 0, 0). Columns are read by position 0, 1 and 2, so the SELECT order must
        // stay total, costo, operaciones.
        val _sql: String =
            "\n        SELECT COALESCE(SUM(total_cent), 0) AS total_cent,\n               COALESCE(SUM(costo_cent), 0) AS costo_cent,\n               COUNT(*) AS operaciones\n        FROM ventas\n        WHERE estado = 'CONFIRMADA' AND dia BETWEEN ? AND ?\n        "
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, desde)
                _argIndex = 2
                _stmt.bindText(_argIndex, hasta)
                val _result: ResumenDia
                // An aggregate without GROUP BY always returns exactly one row, so this branch is
                // the expected path.
                if (_stmt.step()) {
                    val _tmpTotalCent: Long
                    _tmpTotalCent = _stmt.getLong(0)
                    val _tmpCostoCent: Long
                    _tmpCostoCent = _stmt.getLong(1)
                    val _tmpOperaciones: Int
                    _tmpOperaciones = _stmt.getLong(2).toInt()
                    _result =
                        ResumenDia(
                            totalCent = _tmpTotalCent,
                            costoCent = _tmpCostoCent,
                            operaciones = _tmpOperaciones,
                        )
                } else {
                    // Not expected to run, given the single-row aggregate; if reached, it throws
                    // IllegalStateException instead of returning a value.
                    error("The query result was empty, but expected a single row to return a NON-NULL object of type 'ar.com.beltafen.go.`data`.db.ResumenDia'.")
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns a Flow that runs the one-day summary when collected, then again each time a write
     * touches ventas, emitting a new ResumenDia each time. Only ventas triggers reruns; writes to
     * venta_items or venta_pagos alone do not.
     */
    public override fun observarResumenDia(dia: String): Flow<ResumenDia> {
        val _sql: String =
            "\n        SELECT COALESCE(SUM(total_cent), 0) AS total_cent,\n               COALESCE(SUM(costo_cent), 0) AS costo_cent,\n               COUNT(*) AS operaciones\n        FROM ventas\n        WHERE estado = 'CONFIRMADA' AND dia = ?\n        "
        // The false argument leaves the query outside a transaction; arrayOf("ventas") is the set
        // of tables watched for invalidation.
        return createFlow(
            __db,
            false,
            arrayOf("ventas"),
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, dia)
                val _result: ResumenDia
                if (_stmt.step()) {
                    val _tmpTotalCent: Long
                    _tmpTotalCent = _stmt.getLong(0)
                    val _tmpCostoCent: Long
                    _tmpCostoCent = _stmt.getLong(1)
                    val _tmpOperaciones: Int
                    _tmpOperaciones = _stmt.getLong(2).toInt()
                    _result =
                        ResumenDia(
                            totalCent = _tmpTotalCent,
                            costoCent = _tmpCostoCent,
                            operaciones = _tmpOperaciones,
                        )
                } else {
                    error("The query result was empty, but expected a single row to return a NON-NULL object of type 'ar.com.beltafen.go.`data`.db.ResumenDia'.")
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same as observarResumenDia but over an inclusive dia range. Its SQL matches resumen, so both
     * give the same numbers for the same range at the same moment.
     */
    public override fun observarResumen(
        desde: String,
        hasta: String,
    ): Flow<ResumenDia> {
        // Same aggregation as resumen, with the same positional column order and the same zero
        // result for an empty range.
        val _sql: String =
            "\n        SELECT COALESCE(SUM(total_cent), 0) AS total_cent,\n               COALESCE(SUM(costo_cent), 0) AS costo_cent,\n               COUNT(*) AS operaciones\n        FROM ventas\n        WHERE estado = 'CONFIRMADA' AND dia BETWEEN ? AND ?\n        "
        return createFlow(
            __db,
            false,
            arrayOf("ventas"),
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, desde)
                _argIndex = 2
                _stmt.bindText(_argIndex, hasta)
                val _result: ResumenDia
                if (_stmt.step()) {
                    val _tmpTotalCent: Long
                    _tmpTotalCent = _stmt.getLong(0)
                    val _tmpCostoCent: Long
                    _tmpCostoCent = _stmt.getLong(1)
                    val _tmpOperaciones: Int
                    _tmpOperaciones = _stmt.getLong(2).toInt()
                    _result =
                        ResumenDia(
                            totalCent = _tmpTotalCent,
                            costoCent = _tmpCostoCent,
                            operaciones = _tmpOperaciones,
                        )
                } else {
                    error("The query result was empty, but expected a single row to return a NON-NULL object of type 'ar.com.beltafen.go.`data`.db.ResumenDia'.")
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns how many sales carry this numero rather than a yes or no: 0 means the number is
     * unused, 1 means it is taken, and 2 or more means duplicates are already stored.
     */
    public override suspend fun existeNumero(numero: String): Int {
        val _sql: String = "SELECT COUNT(*) FROM ventas WHERE numero = ?"
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, numero)
                val _result: Int
                if (_stmt.step()) {
                    // COUNT(*) always produces one row, so this branch always runs and the 0
                    // fallback is only a guard.
                    _result = _stmt.getLong(0).toInt()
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
     * Sets a sale's estado to ANULADA and records cuando in anulada_en, inside a write
     * transaction. An id with no matching row changes nothing and raises no error. Calling it
     * again on an ANULADA sale overwrites anulada_en with the new time. From then on, the summary
     * queries stop counting the sale, because they filter on CONFIRMADA.
     */
    public override suspend fun marcarAnulada(
        id: Long,
        cuando: Long,
    ) {
        // cuando binds to the first parameter and id to the second, matching their order in the
        // SQL.
        val _sql: String = "UPDATE ventas SET estado = 'ANULADA', anulada_en = ? WHERE id = ?"
        return performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, cuando)
                _argIndex = 2
                _stmt.bindLong(_argIndex, id)
                // A single step executes the UPDATE; the Boolean it returns is discarded and the
                // function returns Unit.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Returns an empty list, so none of these queries rely on type converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
