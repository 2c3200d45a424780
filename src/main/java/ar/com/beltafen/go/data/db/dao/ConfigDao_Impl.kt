/*
 * Stores key/value rows of the `configuracion` table and reads them back, implementing `ConfigDao`
 * over a `RoomDatabase`. Two insert adapters bind the same two columns but differ in conflict
 * handling: one replaces a conflicting row and the other keeps it. Writes go through
 * `performSuspending` in a write transaction. One-shot reads run once on a read-only connection,
 * while `observarTodo` wraps the same query in a Flow that re-runs when the table changes. Every
 * read prepares a statement, steps through it and closes it in a `finally` block.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import ar.com.beltafen.go.data.db.entity.Configuracion

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("ConvertSecondaryConstructorToPrimary", "ReplaceJavaStaticMethodWithKotlinAnalog")
public class ConfigDao_Impl(
    __db: RoomDatabase
) : ConfigDao {
    /**
     * Database that every method here opens its connections on.
     */
    private val __db: RoomDatabase

    /**
     * Used by `guardar` and `guardarTodo`: INSERT OR REPLACE overwrites a conflicting row instead
     * of failing.
     */
    private val __insertAdapterOfConfiguracion: EntityInsertAdapter<Configuracion>

    /**
     * Used only by `guardarSiFalta`: INSERT OR IGNORE keeps a conflicting row and drops the new
     * one. If key "x" already holds "1", saving ("x", "2") here leaves "1" in place.
     */
    private val __insertAdapterOfConfiguracion_1: EntityInsertAdapter<Configuracion>

    init {
        this.__db = __db
        this.__insertAdapterOfConfiguracion = object : EntityInsertAdapter<Configuracion>() {
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `configuracion` (`clave`,`valor`) VALUES (?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: Configuracion) {
                // Parameters are 1-based and follow the column order of the query: 1 is clave, 2
                // is valor.
                statement.bindText(1, entity.clave)
                statement.bindText(2, entity.valor)
            }
        }
        this.__insertAdapterOfConfiguracion_1 = object : EntityInsertAdapter<Configuracion>() {
            protected override fun createQuery(): String = "INSERT OR IGNORE INTO `configuracion` (`clave`,`valor`) VALUES (?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: Configuracion) {
                statement.bindText(1, entity.clave)
                statement.bindText(2, entity.valor)
            }
        }
    }

    /**
     * The arguments false/true mean not read-only and inside a transaction.
     */
    public override suspend fun guardar(configuracion: Configuracion): Unit = performSuspending(
        __db, false, true
    ) { _connection ->
        __insertAdapterOfConfiguracion.insert(_connection, configuracion)
    }

    /**
     * The whole list goes in under one transaction, so an exception partway through rolls back
     * every row. Under REPLACE, a key repeated later in the list overwrites the earlier one, and
     * an empty list writes nothing.
     */
    public override suspend fun guardarTodo(configuraciones: List<Configuracion>): Unit = performSuspending(
        __db, false, true
    ) { _connection ->
        __insertAdapterOfConfiguracion.insert(_connection, configuraciones)
    }

    public override suspend fun guardarSiFalta(configuracion: Configuracion): Unit = performSuspending(
        __db, false, true
    ) { _connection ->
        __insertAdapterOfConfiguracion_1.insert(_connection, configuracion)
    }

    /**
     * Runs the query when the Flow is collected and again after each write that invalidates
     * `configuracion`. The false argument means the query is not wrapped in a transaction.
     */
    public override fun observarTodo(): Flow<List<Configuracion>> {
        val _sql: String = "SELECT * FROM configuracion"
        return createFlow(__db, false, arrayOf("configuracion")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Indexes are looked up by name once, before stepping, and this call throws if a
                // column is missing from the result.
                val _columnIndexOfClave: Int = getColumnIndexOrThrow(_stmt, "clave")
                val _columnIndexOfValor: Int = getColumnIndexOrThrow(_stmt, "valor")
                val _result: MutableList<Configuracion> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Configuracion
                    val _tmpClave: String
                    // Read with no null check, since both fields are mapped as non-null String.
                    _tmpClave = _stmt.getText(_columnIndexOfClave)
                    val _tmpValor: String
                    _tmpValor = _stmt.getText(_columnIndexOfValor)
                    _item = Configuracion(
                        clave = _tmpClave,
                        valor = _tmpValor
                    )
                    _result.add(_item)
                }
                // An empty table gives an empty list, not null.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same mapping as `observarTodo`, but run once on a read-only connection (true/false) with no
     * transaction.
     */
    public override suspend fun todo(): List<Configuracion> {
        val _sql: String = "SELECT * FROM configuracion"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfClave: Int = getColumnIndexOrThrow(_stmt, "clave")
                val _columnIndexOfValor: Int = getColumnIndexOrThrow(_stmt, "valor")
                val _result: MutableList<Configuracion> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Configuracion
                    val _tmpClave: String
                    _tmpClave = _stmt.getText(_columnIndexOfClave)
                    val _tmpValor: String
                    _tmpValor = _stmt.getText(_columnIndexOfValor)
                    _item = Configuracion(
                        clave = _tmpClave,
                        valor = _tmpValor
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
     * Returns null both when no row matches and when the matched valor is NULL, so callers cannot
     * tell the two apart. Only the first row is read.
     */
    public override suspend fun valor(clave: String): String? {
        val _sql: String = "SELECT valor FROM configuracion WHERE clave = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, clave)
                val _result: String?
                if (_stmt.step()) {
                    val _tmp: String?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * No type converters are needed because both columns are plain text.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
