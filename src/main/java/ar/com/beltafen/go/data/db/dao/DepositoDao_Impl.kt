/*
 * Implements `DepositoDao` over a `RoomDatabase`. A single insert adapter writes depot rows, and
 * three readers share one column-to-`Deposito` mapping. The insert runs in a write transaction and
 * returns the new row id. `activos` and `principal` run once on a read-only connection, while
 * `observarActivos` re-runs its query whenever `depositos` changes. Booleans are stored as 0/1 and
 * read back with "nonzero is true".
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import ar.com.beltafen.go.data.db.entity.Deposito

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("ConvertSecondaryConstructorToPrimary", "ReplaceJavaStaticMethodWithKotlinAnalog")
public class DepositoDao_Impl(
    __db: RoomDatabase
) : DepositoDao {
    /**
     * Database that every method here opens its connections on.
     */
    private val __db: RoomDatabase

    /**
     * INSERT OR ABORT makes a constraint conflict throw, rather than replacing or skipping the
     * row.
     */
    private val __insertAdapterOfDeposito: EntityInsertAdapter<Deposito>

    init {
        this.__db = __db
        this.__insertAdapterOfDeposito = object : EntityInsertAdapter<Deposito>() {
            // `nullif(?, 0)` binds an id of 0 as NULL, which lets SQLite generate the key when id
            // is the integer primary key. Any other id is inserted as given, so id 7 is stored as
            // 7.
            protected override fun createQuery(): String = """
        |INSERT OR ABORT INTO `depositos` (`id`,`nombre`,`es_principal`,`activo`,`creado_en`) VALUES (nullif(?, 0),?,?,?,?)
        """.trimMargin()

            protected override fun bind(statement: SQLiteStatement, entity: Deposito) {
                // The raw id is bound here, and the `nullif` in the query handles the 0 case.
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.nombre)
                // SQLite has no boolean type, so true becomes 1 and false becomes 0.
                val _tmp: Int = if (entity.esPrincipal) 1 else 0
                statement.bindLong(3, _tmp.toLong())
                val _tmp_1: Int = if (entity.activo) 1 else 0
                statement.bindLong(4, _tmp_1.toLong())
                statement.bindLong(5, entity.creadoEn)
            }
        }
    }

    /**
     * `insertAndReturnId` gives the row id of the new row. A conflict throws out of the
     * transaction, which rolls it back.
     */
    public override suspend fun insertar(deposito: Deposito): Long = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfDeposito.insertAndReturnId(_connection, deposito)
    }

    /**
     * Runs once on a read-only connection; gives an empty list when no depot is active.
     */
    public override suspend fun activos(): List<Deposito> {
        val _sql: String =
            "SELECT * FROM depositos WHERE activo = 1 ORDER BY es_principal DESC, nombre"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
                val _columnIndexOfEsPrincipal: Int = getColumnIndexOrThrow(_stmt, "es_principal")
                val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
                val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
                val _result: MutableList<Deposito> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Deposito
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpNombre: String
                    _tmpNombre = _stmt.getText(_columnIndexOfNombre)
                    val _tmpEsPrincipal: Boolean
                    val _tmp: Int
                    // Only 0 reads as false, so any other stored value, such as 2 or -1, maps to
                    // true.
                    _tmp = _stmt.getLong(_columnIndexOfEsPrincipal).toInt()
                    _tmpEsPrincipal = _tmp != 0
                    val _tmpActivo: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
                    _tmpActivo = _tmp_1 != 0
                    val _tmpCreadoEn: Long
                    _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
                    _item = Deposito(
                        id = _tmpId,
                        nombre = _tmpNombre,
                        esPrincipal = _tmpEsPrincipal,
                        activo = _tmpActivo,
                        creadoEn = _tmpCreadoEn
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
     * The first collection runs the query, and each later write to `depositos` re-runs it and
     * emits a new list. The row mapping is repeated in all three readers, so a column change must
     * be made in each.
     */
    public override fun observarActivos(): Flow<List<Deposito>> {
        val _sql: String =
            "SELECT * FROM depositos WHERE activo = 1 ORDER BY es_principal DESC, nombre"
        return createFlow(__db, false, arrayOf("depositos")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
                val _columnIndexOfEsPrincipal: Int = getColumnIndexOrThrow(_stmt, "es_principal")
                val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
                val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
                val _result: MutableList<Deposito> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Deposito
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpNombre: String
                    _tmpNombre = _stmt.getText(_columnIndexOfNombre)
                    val _tmpEsPrincipal: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfEsPrincipal).toInt()
                    _tmpEsPrincipal = _tmp != 0
                    val _tmpActivo: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
                    _tmpActivo = _tmp_1 != 0
                    val _tmpCreadoEn: Long
                    _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
                    _item = Deposito(
                        id = _tmpId,
                        nombre = _tmpNombre,
                        esPrincipal = _tmpEsPrincipal,
                        activo = _tmpActivo,
                        creadoEn = _tmpCreadoEn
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
     * Reads at most one step and gives null when no row has es_principal = 1.
     */
    public override suspend fun principal(): Deposito? {
        val _sql: String = "SELECT * FROM depositos WHERE es_principal = 1 LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
                val _columnIndexOfEsPrincipal: Int = getColumnIndexOrThrow(_stmt, "es_principal")
                val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
                val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
                val _result: Deposito?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpNombre: String
                    _tmpNombre = _stmt.getText(_columnIndexOfNombre)
                    val _tmpEsPrincipal: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfEsPrincipal).toInt()
                    _tmpEsPrincipal = _tmp != 0
                    val _tmpActivo: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfActivo).toInt()
                    _tmpActivo = _tmp_1 != 0
                    val _tmpCreadoEn: Long
                    _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
                    _result = Deposito(
                        id = _tmpId,
                        nombre = _tmpNombre,
                        esPrincipal = _tmpEsPrincipal,
                        activo = _tmpActivo,
                        creadoEn = _tmpCreadoEn
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closed in `finally`, so the statement is released even when mapping throws, for
                // example on a missing column.
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * No converters are needed because every field maps straight to an integer or text.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
