/*
 * Implements ArticuloDao on a Room database with SQL against the articulos table, joined to rubros
 * and marcas for names and filter options. Writes go through three entity adapters built in init
 * (an insert that aborts on conflict, an insert that skips conflicts, and a full-row update) or
 * through two narrow UPDATE statements. Each write runs inside a write transaction opened by
 * performSuspending. Reads prepare a statement per call, bind arguments by position, map each row
 * into Articulo, ArticuloConRubro, OpcionFiltro, ResumenStock, ClaveArticulo or a plain number,
 * and close the statement in finally. Three counters are exposed as Flows that re-run whenever the
 * articulos table changes.
 */
package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.ClaveArticulo
import ar.com.beltafen.go.data.db.OpcionFiltro
import ar.com.beltafen.go.data.db.ResumenStock
import ar.com.beltafen.go.data.db.entity.Articulo

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Holds the database handle and three reusable adapters. All four fields are assigned only in init
 * and never reassigned. Every public method takes a connection from __db for the span of one call,
 * so no statement or result outlives the method that prepared it.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName")
public class ArticuloDao_Impl(
  __db: RoomDatabase,
) : ArticuloDao {
  /**
   * Source of connections for every method. Suspend reads and writes obtain their connection from
   * it through performSuspending, and the three Flow methods register their table observers on it
   * through createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insertar. A unique-key clash makes the INSERT abort, so the call throws instead
   * of returning an id.
   */
  private val __insertAdapterOfArticulo: EntityInsertAdapter<Articulo>

  /**
   * Used only by insertarTodos. Rows that clash with an existing key are skipped silently, so a
   * batch can insert fewer rows than the list holds without raising any error.
   */
  private val __insertAdapterOfArticuloAll: EntityInsertAdapter<Articulo>

  /**
   * Shared by actualizar and actualizarTodos. It rewrites every column of the row whose id matches
   * the entity.
   */
  private val __updateAdapterOfArticulo: EntityDeleteOrUpdateAdapter<Articulo>
  init {
    this.__db = __db
    this.__insertAdapterOfArticulo = object : EntityInsertAdapter<Articulo>() {
      // nullif(?, 0) turns an id of 0 into NULL, so a new Articulo built with id 0 leaves the key
      // to the database, while any other id is inserted as given. The 18 ? marks follow the column
      // list in order, and bind below must keep exactly that order.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `articulos` (`id`,`codigo`,`codigo_barras`,`descripcion`,`rubro_id`,`marca_id`,`costo_cent`,`margen`,`precio_cent`,`stock`,`stock_minimo`,`unidad`,`iva_tipo`,`activo`,`busqueda`,`descripcion_busqueda`,`creado_en`,`actualizado_en`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the entity to parameters 1 to 18 in the order of the column list above. The three
      // nullable fields (codigoBarras, rubroId, marcaId) are checked first and bound as SQL NULL
      // when absent. A missing barcode, rubro or marca is therefore stored as NULL rather than as
      // an empty string or 0, which the IS NULL filters in the queries below rely on.
      protected override fun bind(statement: SQLiteStatement, entity: Articulo) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.codigo)
        val _tmpCodigoBarras: String? = entity.codigoBarras
        if (_tmpCodigoBarras == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCodigoBarras)
        }
        statement.bindText(4, entity.descripcion)
        val _tmpRubroId: Long? = entity.rubroId
        if (_tmpRubroId == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpRubroId)
        }
        val _tmpMarcaId: Long? = entity.marcaId
        if (_tmpMarcaId == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpMarcaId)
        }
        statement.bindLong(7, entity.costoCent)
        statement.bindDouble(8, entity.margen)
        statement.bindLong(9, entity.precioCent)
        statement.bindDouble(10, entity.stock)
        statement.bindDouble(11, entity.stockMinimo)
        statement.bindText(12, entity.unidad)
        statement.bindText(13, entity.ivaTipo)
        // activo is stored as the integer 1 or 0. The queries compare a.activo = 1, and the
        // reading code treats any nonzero value as true.
        val _tmp: Int = if (entity.activo) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        statement.bindText(15, entity.busqueda)
        statement.bindText(16, entity.descripcionBusqueda)
        statement.bindLong(17, entity.creadoEn)
        statement.bindLong(18, entity.actualizadoEn)
      }
    }
    this.__insertAdapterOfArticuloAll = object : EntityInsertAdapter<Articulo>() {
      // Uses the same column list and nullif rule as the ABORT adapter; only the conflict clause
      // differs. A change to the columns must therefore be made in both query strings and in both
      // bind methods.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `articulos` (`id`,`codigo`,`codigo_barras`,`descripcion`,`rubro_id`,`marca_id`,`costo_cent`,`margen`,`precio_cent`,`stock`,`stock_minimo`,`unidad`,`iva_tipo`,`activo`,`busqueda`,`descripcion_busqueda`,`creado_en`,`actualizado_en`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binding is identical to the ABORT adapter's. The positions must stay aligned with the
      // column list in createQuery.
      protected override fun bind(statement: SQLiteStatement, entity: Articulo) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.codigo)
        val _tmpCodigoBarras: String? = entity.codigoBarras
        if (_tmpCodigoBarras == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCodigoBarras)
        }
        statement.bindText(4, entity.descripcion)
        val _tmpRubroId: Long? = entity.rubroId
        if (_tmpRubroId == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpRubroId)
        }
        val _tmpMarcaId: Long? = entity.marcaId
        if (_tmpMarcaId == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpMarcaId)
        }
        statement.bindLong(7, entity.costoCent)
        statement.bindDouble(8, entity.margen)
        statement.bindLong(9, entity.precioCent)
        statement.bindDouble(10, entity.stock)
        statement.bindDouble(11, entity.stockMinimo)
        statement.bindText(12, entity.unidad)
        statement.bindText(13, entity.ivaTipo)
        val _tmp: Int = if (entity.activo) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        statement.bindText(15, entity.busqueda)
        statement.bindText(16, entity.descripcionBusqueda)
        statement.bindLong(17, entity.creadoEn)
        statement.bindLong(18, entity.actualizadoEn)
      }
    }
    this.__updateAdapterOfArticulo = object : EntityDeleteOrUpdateAdapter<Articulo>() {
      // The entity's id is bound both in SET and in WHERE, so an update can never move a row to
      // another id. All 18 columns are rewritten, so any field that is stale in the entity
      // replaces the stored value. OR ABORT fails on a unique-key clash.
      protected override fun createQuery(): String = "UPDATE OR ABORT `articulos` SET `id` = ?,`codigo` = ?,`codigo_barras` = ?,`descripcion` = ?,`rubro_id` = ?,`marca_id` = ?,`costo_cent` = ?,`margen` = ?,`precio_cent` = ?,`stock` = ?,`stock_minimo` = ?,`unidad` = ?,`iva_tipo` = ?,`activo` = ?,`busqueda` = ?,`descripcion_busqueda` = ?,`creado_en` = ?,`actualizado_en` = ? WHERE `id` = ?"

      // Binds the 18 SET values in column order, then binds the id once more as parameter 19 for
      // the WHERE clause. That makes 19 bindings for the 19 ? marks.
      protected override fun bind(statement: SQLiteStatement, entity: Articulo) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.codigo)
        val _tmpCodigoBarras: String? = entity.codigoBarras
        if (_tmpCodigoBarras == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCodigoBarras)
        }
        statement.bindText(4, entity.descripcion)
        val _tmpRubroId: Long? = entity.rubroId
        if (_tmpRubroId == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpRubroId)
        }
        val _tmpMarcaId: Long? = entity.marcaId
        if (_tmpMarcaId == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpMarcaId)
        }
        statement.bindLong(7, entity.costoCent)
        statement.bindDouble(8, entity.margen)
        statement.bindLong(9, entity.precioCent)
        statement.bindDouble(10, entity.stock)
        statement.bindDouble(11, entity.stockMinimo)
        statement.bindText(12, entity.unidad)
        statement.bindText(13, entity.ivaTipo)
        val _tmp: Int = if (entity.activo) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        statement.bindText(15, entity.busqueda)
        statement.bindText(16, entity.descripcionBusqueda)
        statement.bindLong(17, entity.creadoEn)
        statement.bindLong(18, entity.actualizadoEn)
        // Parameter 19 selects the row. If no row has this id, the UPDATE changes nothing and
        // raises no error.
        statement.bindLong(19, entity.id)
      }
    }
  }

  /**
   * Inserts one article inside a write transaction and returns the row id the database reports for
   * it; for an entity with id 0, that is the newly chosen key. A conflict on a unique column
   * throws, and nothing is inserted.
   */
  public override suspend fun insertar(articulo: Articulo): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfArticulo.insertAndReturnId(_connection, articulo)
    _result
  }

  /**
   * Inserts the whole list within a single write transaction, skipping rows that conflict. No ids
   * are returned, so callers that need the new keys must read them back, for example through
   * porCodigos or claves.
   */
  public override suspend fun insertarTodos(articulos: List<Articulo>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfArticuloAll.insert(_connection, articulos)
  }

  /**
   * Overwrites every column of the stored row with the entity's values inside a write transaction.
   * The affected-row count is discarded, so updating an id that does not exist completes silently.
   */
  public override suspend fun actualizar(articulo: Articulo): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfArticulo.handle(_connection, articulo)
  }

  /**
   * Runs the full-row update for each entity within one write transaction. If any update aborts on
   * a constraint, the exception propagates and the transaction is rolled back, so the earlier
   * updates in the list are not kept either.
   */
  public override suspend fun actualizarTodos(articulos: List<Articulo>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfArticulo.handleMultiple(_connection, articulos)
  }

  /**
   * Returns one page of articles with their rubro and marca names, filtered and ranked for a
   * search box. texto drives the exact code or barcode match. clave drives both the substring
   * filter on busqueda and the prefix or substring ranking on descripcion_busqueda, so the two are
   * passed separately. soloActivos of 0 includes inactive articles, and any other value keeps only
   * active ones. A null rubroId or marcaId disables that filter.
   */
  public override suspend fun buscar(
    texto: String,
    clave: String,
    rubroId: Long?,
    marcaId: Long?,
    soloActivos: Int,
    limite: Int,
    desde: Int,
  ): List<ArticuloConRubro> {
    // Ranking works in four tiers: 0 for an exact code match ignoring case or an exact barcode
    // match against texto, 1 when descripcion_busqueda starts with clave, 2 when it contains
    // clave, and 3 otherwise. Every tier test also requires a non-empty clave, so an empty clave
    // puts all rows in tier 3 and sorts them alphabetically by descripcion_busqueda. The trailing
    // a.id makes the order total, so consecutive pages neither repeat nor skip rows that share a
    // description. The LEFT JOINs keep articles whose rubro or marca is missing.
    val _sql: String = """
        |
        |        SELECT a.*, r.nombre AS rubro_nombre, m.nombre AS marca_nombre
        |        FROM articulos a
        |        LEFT JOIN rubros r ON r.id = a.rubro_id
        |        LEFT JOIN marcas m ON m.id = a.marca_id
        |        WHERE (? = 0 OR a.activo = 1)
        |          AND (? IS NULL OR a.rubro_id = ?)
        |          AND (? IS NULL OR a.marca_id = ?)
        |          AND (? = '' OR a.busqueda LIKE '%' || ? || '%')
        |        ORDER BY
        |            CASE WHEN ? != '' AND (a.codigo = ? COLLATE NOCASE
        |                     OR a.codigo_barras = ?) THEN 0
        |                 WHEN ? != '' AND a.descripcion_busqueda LIKE ? || '%' THEN 1
        |                 WHEN ? != '' AND a.descripcion_busqueda LIKE '%' || ? || '%' THEN 2
        |                 ELSE 3 END,
        |            a.descripcion_busqueda, a.id
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    // Runs on a read-only connection without a transaction. The statement is prepared inside the
    // block and closed in finally, even when mapping a row throws.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters are bound strictly by position, in the order the ? marks appear in the SQL: 1
        // soloActivos; 2 and 3 rubroId; 4 and 5 marcaId; 6 and 7 clave for the busqueda filter; 8
        // clave; 9 and 10 texto; 11 to 14 clave; 15 limite; 16 desde. Reordering the SQL requires
        // renumbering these bindings.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, soloActivos.toLong())
        _argIndex = 2
        // rubroId fills two slots: the first feeds the IS NULL test that disables the filter, and
        // the second feeds the equality. With rubroId 7 the clause becomes (7 IS NULL OR
        // a.rubro_id = 7), which keeps only rubro 7. With null it becomes (NULL IS NULL OR ...),
        // which is true for every row.
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 3
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 4
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 5
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        // An empty clave makes (? = '' OR ...) true, so no text filter applies. Otherwise busqueda
        // must contain clave. LIKE in SQLite ignores ASCII case, and a % or _ inside clave acts as
        // a wildcard because no ESCAPE clause is given.
        _argIndex = 6
        _stmt.bindText(_argIndex, clave)
        _argIndex = 7
        _stmt.bindText(_argIndex, clave)
        _argIndex = 8
        _stmt.bindText(_argIndex, clave)
        // texto, not clave, is compared for the tier-0 exact match. codigo is compared with
        // NOCASE, so 'ab12' finds 'AB12'; codigo_barras uses plain equality.
        _argIndex = 9
        _stmt.bindText(_argIndex, texto)
        _argIndex = 10
        _stmt.bindText(_argIndex, texto)
        _argIndex = 11
        _stmt.bindText(_argIndex, clave)
        _argIndex = 12
        _stmt.bindText(_argIndex, clave)
        _argIndex = 13
        _stmt.bindText(_argIndex, clave)
        _argIndex = 14
        _stmt.bindText(_argIndex, clave)
        // limite and desde paginate after ordering. For example, limite 50 with desde 100 returns
        // the 101st to 150th ranked rows. A negative limite means no limit in SQLite.
        _argIndex = 15
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 16
        _stmt.bindLong(_argIndex, desde.toLong())
        // Column positions are looked up by name because SELECT a.* yields whatever column order
        // the table has. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        // rubro_nombre and marca_nombre are the aliases given in the SELECT, so renaming them
        // there requires the same change here.
        val _columnIndexOfRubroNombre: Int = getColumnIndexOrThrow(_stmt, "rubro_nombre")
        val _columnIndexOfMarcaNombre: Int = getColumnIndexOrThrow(_stmt, "marca_nombre")
        val _result: MutableList<ArticuloConRubro> = mutableListOf()
        while (_stmt.step()) {
          // A name from the LEFT JOINs is NULL both when the article has no rubro or marca and
          // when its id points to no existing row. In either case it becomes null in
          // ArticuloConRubro.
          val _tmpRubroNombre: String?
          if (_stmt.isNull(_columnIndexOfRubroNombre)) {
            _tmpRubroNombre = null
          } else {
            _tmpRubroNombre = _stmt.getText(_columnIndexOfRubroNombre)
          }
          val _tmpMarcaNombre: String?
          if (_stmt.isNull(_columnIndexOfMarcaNombre)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(_columnIndexOfMarcaNombre)
          }
          val _tmpArticulo: Articulo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          // isNull is checked before getLong because reading a NULL integer returns 0, which would
          // turn a missing rubro into id 0. The same guard protects marca_id just below.
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          // margen, stock and stock_minimo are read as Double, so fractional quantities such as
          // 2.5 survive the round trip. costo_cent and precio_cent are whole cents held as Long.
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          // Any nonzero stored value maps to true, so 1 (as written by the adapters) reads back as
          // active and 0 as inactive.
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          // Constructor arguments are positional, in the order of Articulo's parameters. The
          // mapping code in every query method below repeats this same order.
          _tmpArticulo = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          // Each row becomes one ArticuloConRubro, so the list order is exactly the SQL ranking
          // order.
          _result.add(ArticuloConRubro(_tmpArticulo,_tmpRubroNombre,_tmpMarcaNombre))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the rows buscar would page through for the same clave, rubroId, marcaId and
   * soloActivos, so callers can work out the number of pages. texto is absent because it only
   * affects ranking, not filtering. For example, 123 matches with limite 50 give three pages of
   * 50, 50 and 23.
   */
  public override suspend fun contar(
    clave: String,
    rubroId: Long?,
    marcaId: Long?,
    soloActivos: Int,
  ): Int {
    // This WHERE clause matches the one in buscar and idsFiltrados, so the three must change
    // together or the count, the ids and the pages will disagree.
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM articulos a
        |        WHERE (? = 0 OR a.activo = 1)
        |          AND (? IS NULL OR a.rubro_id = ?)
        |          AND (? IS NULL OR a.marca_id = ?)
        |          AND (? = '' OR a.busqueda LIKE '%' || ? || '%')
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding mirrors the first seven parameters of buscar: soloActivos, then rubroId twice,
        // then marcaId twice, then clave twice.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, soloActivos.toLong())
        _argIndex = 2
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 3
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 4
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 5
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 6
        _stmt.bindText(_argIndex, clave)
        _argIndex = 7
        _stmt.bindText(_argIndex, clave)
        val _result: Int
        // COUNT(*) without GROUP BY yields exactly one row, even for zero matches, so the count is
        // read from column 0 and narrowed from Long to Int. The 0 fallback only covers step
        // returning no row.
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
   * Returns every id that matches the same filters as contar, with no paging, so a caller can act
   * on the whole filtered set at once.
   */
  public override suspend fun idsFiltrados(
    clave: String,
    rubroId: Long?,
    marcaId: Long?,
    soloActivos: Int,
  ): List<Long> {
    // Rows are ordered by descripcion, not by buscar's search ranking, so the ids do not follow
    // buscar's page order. Parameters 1 to 7 are bound exactly as in contar.
    val _sql: String = """
        |
        |        SELECT a.id FROM articulos a
        |        WHERE (? = 0 OR a.activo = 1)
        |          AND (? IS NULL OR a.rubro_id = ?)
        |          AND (? IS NULL OR a.marca_id = ?)
        |          AND (? = '' OR a.busqueda LIKE '%' || ? || '%')
        |        ORDER BY a.descripcion
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, soloActivos.toLong())
        _argIndex = 2
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 3
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 4
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 5
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 6
        _stmt.bindText(_argIndex, clave)
        _argIndex = 7
        _stmt.bindText(_argIndex, clave)
        // All ids are collected into memory. For a filter that matches every article, that is one
        // Long per row of the table.
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads the full article with the given id, or returns null when no row has it. No activity
   * filter applies, so inactive articles are returned too.
   */
  public override suspend fun porId(id: Long): Articulo? {
    val _sql: String = "SELECT * FROM articulos WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Articulo?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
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
   * Loads the articles whose ids are in the list, inactive ones included. The result has no
   * defined order and need not follow the order of ids. Ids with no row are simply absent, and a
   * repeated id still yields its row only once.
   */
  public override suspend fun porIds(ids: List<Long>): List<Articulo> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM articulos WHERE id IN (")
    val _inputSize: Int = ids.size
    // Adds one ? per id, separated by commas, so the statement text varies with the list size and
    // is prepared anew on each call. An empty list produces IN (), which SQLite accepts and which
    // matches nothing, so the result is empty.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameters are numbered from 1 in list order, matching the placeholders one to one.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Articulo> = mutableListOf()
        // Rows arrive in whatever order SQLite scans them, so callers that need the input order
        // must reorder the result by id.
        while (_stmt.step()) {
          val _item_1: Articulo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _item_1 = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds an article by codigo ignoring ASCII case, so 'abc' and 'ABC' count as the same code
   * here. Inactive articles are found too. If several codes differ only by case, LIMIT 1 without
   * ORDER BY returns one of them with no defined choice.
   */
  public override suspend fun porCodigo(codigo: String): Articulo? {
    val _sql: String = "SELECT * FROM articulos WHERE codigo = ? COLLATE NOCASE LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, codigo)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Articulo?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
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
   * Finds an article whose codigo_barras equals the argument. Since no COLLATE is given, the
   * comparison uses the column's own collation, unlike porCodigo. A stored NULL barcode never
   * matches. Returns null when nothing matches, and one unspecified row when several share the
   * barcode.
   */
  public override suspend fun porCodigoBarras(codigo: String): Articulo? {
    val _sql: String = "SELECT * FROM articulos WHERE codigo_barras = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, codigo)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Articulo?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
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
   * Returns one article whose barcode equals any of the given strings, or null. The list order
   * does not decide which article wins when several match.
   */
  public override suspend fun porCodigosBarras(codigos: List<String>): Articulo? {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM articulos WHERE codigo_barras IN (")
    val _inputSize: Int = codigos.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // LIMIT 1 comes without ORDER BY, so the single row is whichever SQLite finds first. An empty
    // list yields IN (), which matches nothing, so the result is null.
    _stringBuilder.append(") LIMIT 1")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in codigos) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: Articulo?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _result = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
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
   * Lists active articles for the sale screen that match in any of three ways: texto exactly as a
   * code, any of the barras exactly as a barcode, or clave as a substring of busqueda. There is no
   * empty-clave test here. An empty clave turns the condition into busqueda LIKE '%%', which every
   * non-null busqueda satisfies, so every active article qualifies. limite caps the count.
   */
  public override suspend fun buscarParaVenta(
    texto: String,
    barras: List<String>,
    clave: String,
    limite: Int,
  ): List<Articulo> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL is built piece by piece because the barras list appears twice, once in WHERE and
    // once in ORDER BY. Each occurrence needs its own run of placeholders sized to the list.
    _stringBuilder.append("""
        |
        |        SELECT * FROM articulos
        |        WHERE activo = 1 AND (
        |              codigo = ? COLLATE NOCASE
        |           OR codigo_barras IN (""".trimMargin())
    val _inputSize: Int = barras.size
    // This is the first run: one ? per barcode inside codigo_barras IN (...). With an empty list
    // it becomes IN (), which is never true.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    // The single clave placeholder of the WHERE clause follows the first barcode run, which is why
    // its index depends on the list size.
    _stringBuilder.append("           OR busqueda LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%')")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ORDER BY")
    _stringBuilder.append("\n")
    // The second run has the same size and serves the tier-0 test in ORDER BY. Exact barcode or
    // code hits rank 0, descriptions starting with clave rank 1, descriptions containing it rank
    // 2, and the rest rank 3; descripcion_busqueda and id break ties.
    _stringBuilder.append("            CASE WHEN codigo_barras IN (")
    val _inputSize_1: Int = barras.size
    appendPlaceholders(_stringBuilder, _inputSize_1)
    _stringBuilder.append(") OR codigo = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" COLLATE NOCASE THEN 0")
    _stringBuilder.append("\n")
    _stringBuilder.append("                 WHEN descripcion_busqueda LIKE ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' THEN 1")
    _stringBuilder.append("\n")
    _stringBuilder.append("                 WHEN descripcion_busqueda LIKE '%' || ")
    _stringBuilder.append("?")
    _stringBuilder.append(" || '%' THEN 2")
    _stringBuilder.append("\n")
    _stringBuilder.append("                 ELSE 3 END,")
    _stringBuilder.append("\n")
    _stringBuilder.append("            descripcion_busqueda, id")
    _stringBuilder.append("\n")
    _stringBuilder.append("        LIMIT ")
    _stringBuilder.append("?")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions depend on n = barras.size: 1 texto; 2 to n+1 barras; n+2 clave; n+3 to 2n+2
        // barras again; 2n+3 texto; 2n+4 and 2n+5 clave; 2n+6 limite. With two barcodes that is 1
        // texto, 2–3 barras, 4 clave, 5–6 barras, 7 texto, 8–9 clave, 10 limite, ten parameters in
        // all.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, texto)
        _argIndex = 2
        for (_item: String in barras) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Each index is recomputed from barras.size rather than carried over from the loop, and it
        // equals the value the loop left behind. Any change to the SQL shape must update these
        // sums.
        _argIndex = 2 + barras.size
        _stmt.bindText(_argIndex, clave)
        _argIndex = 2 + barras.size + 1
        for (_item_1: String in barras) {
          _stmt.bindText(_argIndex, _item_1)
          _argIndex++
        }
        _argIndex = 2 + barras.size + 1 + barras.size
        _stmt.bindText(_argIndex, texto)
        _argIndex = 2 + barras.size + 1 + barras.size + 1
        _stmt.bindText(_argIndex, clave)
        _argIndex = 2 + barras.size + 1 + barras.size + 1 + 1
        _stmt.bindText(_argIndex, clave)
        _argIndex = 2 + barras.size + 1 + barras.size + 1 + 1 + 1
        // limite is the last placeholder; with n barcodes its index is 2n+6.
        _stmt.bindLong(_argIndex, limite.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Articulo> = mutableListOf()
        // Every returned article is active because the WHERE clause requires activo = 1, so activo
        // always maps to true here.
        while (_stmt.step()) {
          val _item_2: Articulo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _item_2 = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item_2)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of active articles with stock above zero and at or below stock_minimo.
   * Articles at zero or below are counted by observarSinStock instead, so the two counts never
   * overlap. stockBajo, by contrast, also lists articles at or below zero.
   */
  public override fun observarStockBajo(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM articulos WHERE activo = 1 AND stock <= stock_minimo AND stock > 0"
    // createFlow runs the query when the Flow is collected and again whenever Room reports a
    // change to the articulos table. Any insert, update, fijarStock or fijarPrecios call therefore
    // triggers a fresh count, while changes to other tables do not.
    return createFlow(__db, false, arrayOf("articulos")) { _connection ->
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
   * Emits the number of active articles whose stock is zero or negative. Like the other counters,
   * it re-runs on every change to articulos.
   */
  public override fun observarSinStock(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM articulos WHERE activo = 1 AND stock <= 0"
    return createFlow(__db, false, arrayOf("articulos")) { _connection ->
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
   * Emits the count of rows with activo = 1. Unlike cantidad, it excludes inactive rows.
   */
  public override fun observarTotalActivos(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM articulos WHERE activo = 1"
    return createFlow(__db, false, arrayOf("articulos")) { _connection ->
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
   * Lists up to limite active articles with stock at or below stock_minimo, along with their rubro
   * and marca names. The condition has no stock > 0 test, so out-of-stock and negative rows are
   * included, unlike in observarStockBajo.
   */
  public override suspend fun stockBajo(limite: Int): List<ArticuloConRubro> {
    // Ordering by stock - stock_minimo puts the largest shortfall first. For example, stock 2 with
    // minimum 10 gives -8 and comes before stock 0 with minimum 3, which gives -3. Ties fall back
    // to descripcion.
    val _sql: String = """
        |
        |        SELECT a.*, r.nombre AS rubro_nombre, m.nombre AS marca_nombre
        |        FROM articulos a
        |        LEFT JOIN rubros r ON r.id = a.rubro_id
        |        LEFT JOIN marcas m ON m.id = a.marca_id
        |        WHERE a.activo = 1 AND a.stock <= a.stock_minimo
        |        ORDER BY (a.stock - a.stock_minimo), a.descripcion
        |        LIMIT ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limite is the only parameter, because the stock comparisons have columns on both sides
        // and need no binding.
        _stmt.bindLong(_argIndex, limite.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _columnIndexOfRubroNombre: Int = getColumnIndexOrThrow(_stmt, "rubro_nombre")
        val _columnIndexOfMarcaNombre: Int = getColumnIndexOrThrow(_stmt, "marca_nombre")
        val _result: MutableList<ArticuloConRubro> = mutableListOf()
        while (_stmt.step()) {
          val _tmpRubroNombre: String?
          if (_stmt.isNull(_columnIndexOfRubroNombre)) {
            _tmpRubroNombre = null
          } else {
            _tmpRubroNombre = _stmt.getText(_columnIndexOfRubroNombre)
          }
          val _tmpMarcaNombre: String?
          if (_stmt.isNull(_columnIndexOfMarcaNombre)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(_columnIndexOfMarcaNombre)
          }
          val _tmpArticulo: Articulo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _tmpArticulo = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(ArticuloConRubro(_tmpArticulo,_tmpRubroNombre,_tmpMarcaNombre))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists up to limite active articles with zero or negative stock, alphabetically by descripcion,
   * with their rubro and marca names. This is the same condition that observarSinStock counts.
   */
  public override suspend fun sinStock(limite: Int): List<ArticuloConRubro> {
    val _sql: String = """
        |
        |        SELECT a.*, r.nombre AS rubro_nombre, m.nombre AS marca_nombre
        |        FROM articulos a
        |        LEFT JOIN rubros r ON r.id = a.rubro_id
        |        LEFT JOIN marcas m ON m.id = a.marca_id
        |        WHERE a.activo = 1 AND a.stock <= 0
        |        ORDER BY a.descripcion LIMIT ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limite.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _columnIndexOfRubroNombre: Int = getColumnIndexOrThrow(_stmt, "rubro_nombre")
        val _columnIndexOfMarcaNombre: Int = getColumnIndexOrThrow(_stmt, "marca_nombre")
        val _result: MutableList<ArticuloConRubro> = mutableListOf()
        while (_stmt.step()) {
          val _tmpRubroNombre: String?
          if (_stmt.isNull(_columnIndexOfRubroNombre)) {
            _tmpRubroNombre = null
          } else {
            _tmpRubroNombre = _stmt.getText(_columnIndexOfRubroNombre)
          }
          val _tmpMarcaNombre: String?
          if (_stmt.isNull(_columnIndexOfMarcaNombre)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(_columnIndexOfMarcaNombre)
          }
          val _tmpArticulo: Articulo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _tmpArticulo = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(ArticuloConRubro(_tmpArticulo,_tmpRubroNombre,_tmpMarcaNombre))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of active articles for a stock listing, with rubro and marca names. rubroId
   * and marcaId each have three modes: null for no filter, 0 for articles without one, and any
   * other id for that one. texto and clave split as in buscar: texto drives the exact code or
   * barcode hit that floats to the top, and clave drives the busqueda filter. estado selects a
   * stock state and orden a sort, as explained at their bindings.
   */
  public override suspend fun existencias(
    texto: String,
    clave: String,
    rubroId: Long?,
    marcaId: Long?,
    estado: Int,
    orden: Int,
    limite: Int,
    desde: Int,
  ): List<ArticuloConRubro> {
    // With rubroId 0, the rubro clause reads (0 IS NULL OR (0 = 0 AND a.rubro_id IS NULL) OR
    // a.rubro_id = 0), which keeps articles without a rubro. With rubroId 5 the middle term is
    // false, so only rubro 5 remains. The marca clause works the same way. resumenExistencias
    // repeats this WHERE clause word for word, so its totals describe exactly this set.
    val _sql: String = """
        |
        |    SELECT a.*, r.nombre AS rubro_nombre, m.nombre AS marca_nombre
        |    FROM articulos a
        |    LEFT JOIN rubros r ON r.id = a.rubro_id
        |    LEFT JOIN marcas m ON m.id = a.marca_id
        |
        |    WHERE a.activo = 1
        |      AND (? IS NULL OR (? = 0 AND a.rubro_id IS NULL) OR a.rubro_id = ?)
        |      AND (? IS NULL OR (? = 0 AND a.marca_id IS NULL) OR a.marca_id = ?)
        |      AND (? = '' OR a.busqueda LIKE '%' || ? || '%')
        |      AND (? = 0
        |           OR (? = 1 AND a.stock > 0)
        |           OR (? = 2 AND a.stock > 0 AND a.stock <= a.stock_minimo)
        |           OR (? = 3 AND a.stock <= 0))
        |
        |    ORDER BY
        |        CASE WHEN ? != '' AND (a.codigo = ? COLLATE NOCASE
        |                 OR a.codigo_barras = ?) THEN 0 ELSE 1 END,
        |        CASE WHEN ? = 1 THEN a.stock END ASC,
        |        CASE WHEN ? = 2 THEN a.stock END DESC,
        |        CASE WHEN ? = 3 THEN
        |            (CASE WHEN a.stock > 0 THEN a.costo_cent * a.stock ELSE 0 END) END DESC,
        |        a.descripcion_busqueda, a.id
        | LIMIT ? OFFSET ?""".trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // rubroId is bound three times, at 1, 2 and 3, and marcaId at 4, 5 and 6: one binding per
        // ? in each three-way clause.
        var _argIndex: Int = 1
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 2
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 3
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 4
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 5
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 6
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 7
        _stmt.bindText(_argIndex, clave)
        _argIndex = 8
        _stmt.bindText(_argIndex, clave)
        // estado fills the four ? of the stock-state clause: 0 keeps every row, 1 stock above
        // zero, 2 stock above zero and at or below stock_minimo, and 3 stock zero or below. Any
        // other value makes all four branches false, so the page comes back empty.
        _argIndex = 9
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 10
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 11
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 12
        _stmt.bindLong(_argIndex, estado.toLong())
        // Parameters 13 to 15 feed only the first ORDER BY key. A non-empty clave combined with a
        // codigo match on texto (any case) or an exact codigo_barras match puts the row in group
        // 0, ahead of all others.
        _argIndex = 13
        _stmt.bindText(_argIndex, clave)
        _argIndex = 14
        _stmt.bindText(_argIndex, texto)
        _argIndex = 15
        _stmt.bindText(_argIndex, texto)
        // orden fills parameters 16 to 18, and each value enables one sort key: 1 sorts stock
        // ascending, 2 stock descending, and 3 stock value descending. Stock value is costo_cent
        // times stock when stock is positive and 0 otherwise; costo_cent 1500 with stock 4 gives
        // 6000. Disabled keys are NULL for every row and reorder nothing, so any other orden falls
        // back to descripcion_busqueda, then id.
        _argIndex = 16
        _stmt.bindLong(_argIndex, orden.toLong())
        _argIndex = 17
        _stmt.bindLong(_argIndex, orden.toLong())
        _argIndex = 18
        _stmt.bindLong(_argIndex, orden.toLong())
        // Paging comes last, at 19 and 20, and applies after the full ordering. Repeating the same
        // arguments with a larger desde continues where the previous page ended.
        _argIndex = 19
        _stmt.bindLong(_argIndex, limite.toLong())
        _argIndex = 20
        _stmt.bindLong(_argIndex, desde.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _columnIndexOfRubroNombre: Int = getColumnIndexOrThrow(_stmt, "rubro_nombre")
        val _columnIndexOfMarcaNombre: Int = getColumnIndexOrThrow(_stmt, "marca_nombre")
        val _result: MutableList<ArticuloConRubro> = mutableListOf()
        // Each row is mapped exactly as in buscar; only the SQL decides which rows arrive and in
        // what order.
        while (_stmt.step()) {
          val _tmpRubroNombre: String?
          if (_stmt.isNull(_columnIndexOfRubroNombre)) {
            _tmpRubroNombre = null
          } else {
            _tmpRubroNombre = _stmt.getText(_columnIndexOfRubroNombre)
          }
          val _tmpMarcaNombre: String?
          if (_stmt.isNull(_columnIndexOfMarcaNombre)) {
            _tmpMarcaNombre = null
          } else {
            _tmpMarcaNombre = _stmt.getText(_columnIndexOfMarcaNombre)
          }
          val _tmpArticulo: Articulo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _tmpArticulo = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(ArticuloConRubro(_tmpArticulo,_tmpRubroNombre,_tmpMarcaNombre))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Summarises the same row set as existencias for the same rubroId, marcaId, clave and estado, so
   * the totals cover every page. It ignores texto, orden and paging. It returns counts by stock
   * state, plus the stock valued at cost and at sale price in cents.
   */
  public override suspend fun resumenExistencias(
    clave: String,
    rubroId: Long?,
    marcaId: Long?,
    estado: Int,
  ): ResumenStock {
    // Each SUM is wrapped in COALESCE because SUM over zero rows is NULL, so with no matches every
    // field is 0. sin_stock counts zero and negative stock while negativos counts only negatives,
    // so negativos never exceeds sin_stock. The two values add only positive stock, rounding each
    // row to whole cents by adding 0.5 and truncating: costo_cent 333 with stock 1.5 gives 499.5 +
    // 0.5 = 500.
    val _sql: String = """
        |
        |        SELECT COUNT(*) AS articulos,
        |               COALESCE(SUM(CASE WHEN a.stock > 0 THEN 1 ELSE 0 END), 0) AS con_stock,
        |               COALESCE(SUM(CASE WHEN a.stock > 0 AND a.stock <= a.stock_minimo
        |                                 THEN 1 ELSE 0 END), 0) AS stock_bajo,
        |               COALESCE(SUM(CASE WHEN a.stock <= 0 THEN 1 ELSE 0 END), 0) AS sin_stock,
        |               COALESCE(SUM(CASE WHEN a.stock < 0 THEN 1 ELSE 0 END), 0) AS negativos,
        |               COALESCE(SUM(CASE WHEN a.stock > 0
        |                                 THEN CAST(a.costo_cent * a.stock + 0.5 AS INTEGER)
        |                                 ELSE 0 END), 0) AS valor_costo_cent,
        |               COALESCE(SUM(CASE WHEN a.stock > 0
        |                                 THEN CAST(a.precio_cent * a.stock + 0.5 AS INTEGER)
        |                                 ELSE 0 END), 0) AS valor_venta_cent
        |        FROM articulos a
        |        
        |    WHERE a.activo = 1
        |      AND (? IS NULL OR (? = 0 AND a.rubro_id IS NULL) OR a.rubro_id = ?)
        |      AND (? IS NULL OR (? = 0 AND a.marca_id IS NULL) OR a.marca_id = ?)
        |      AND (? = '' OR a.busqueda LIKE '%' || ? || '%')
        |      AND (? = 0
        |           OR (? = 1 AND a.stock > 0)
        |           OR (? = 2 AND a.stock > 0 AND a.stock <= a.stock_minimo)
        |           OR (? = 3 AND a.stock <= 0))
        |
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters 1 to 12 are bound exactly as in existencias. The SQL has no ordering or
        // paging parameters.
        var _argIndex: Int = 1
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 2
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 3
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 4
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 5
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 6
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 7
        _stmt.bindText(_argIndex, clave)
        _argIndex = 8
        _stmt.bindText(_argIndex, clave)
        _argIndex = 9
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 10
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 11
        _stmt.bindLong(_argIndex, estado.toLong())
        _argIndex = 12
        _stmt.bindLong(_argIndex, estado.toLong())
        val _result: ResumenStock
        // Columns are read by position 0 to 6 in SELECT order: articulos, con_stock, stock_bajo,
        // sin_stock, negativos, valor_costo_cent, valor_venta_cent. The counts are narrowed to
        // Int, and the two money totals stay Long.
        if (_stmt.step()) {
          val _tmpArticulos: Int
          _tmpArticulos = _stmt.getLong(0).toInt()
          val _tmpConStock: Int
          _tmpConStock = _stmt.getLong(1).toInt()
          val _tmpStockBajo: Int
          _tmpStockBajo = _stmt.getLong(2).toInt()
          val _tmpSinStock: Int
          _tmpSinStock = _stmt.getLong(3).toInt()
          val _tmpNegativos: Int
          _tmpNegativos = _stmt.getLong(4).toInt()
          val _tmpValorCostoCent: Long
          _tmpValorCostoCent = _stmt.getLong(5)
          val _tmpValorVentaCent: Long
          _tmpValorVentaCent = _stmt.getLong(6)
          _result = ResumenStock(_tmpArticulos,_tmpConStock,_tmpStockBajo,_tmpSinStock,_tmpNegativos,_tmpValorCostoCent,_tmpValorVentaCent)
        } else {
          // An aggregate SELECT without GROUP BY returns one row even when nothing matches, so
          // this branch throws only if step yields no row at all.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'ar.com.beltafen.go.`data`.db.ResumenStock'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds filter options: each rubro that has active articles, with how many it has. marcaId
   * narrows the count using the same null, 0 and id modes as existencias. The inner JOIN drops
   * articles without a rubro, which articulosSinRubro counts instead, and rubros with no matching
   * article do not appear. Names are ordered ignoring ASCII case.
   */
  public override suspend fun rubrosConArticulos(marcaId: Long?): List<OpcionFiltro> {
    val _sql: String = """
        |
        |        SELECT r.id AS id, r.nombre AS nombre, COUNT(*) AS articulos
        |        FROM articulos a
        |        JOIN rubros r ON r.id = a.rubro_id
        |        WHERE a.activo = 1
        |          AND (? IS NULL OR (? = 0 AND a.marca_id IS NULL) OR a.marca_id = ?)
        |        GROUP BY r.id, r.nombre
        |        ORDER BY r.nombre COLLATE NOCASE
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 2
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 3
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        // Fixed positions 0, 1 and 2 work because the SELECT lists exactly id, nombre and
        // articulos in that order.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfNombre: Int = 1
        val _columnIndexOfArticulos: Int = 2
        val _result: MutableList<OpcionFiltro> = mutableListOf()
        while (_stmt.step()) {
          val _item: OpcionFiltro
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpArticulos: Int
          _tmpArticulos = _stmt.getLong(_columnIndexOfArticulos).toInt()
          _item = OpcionFiltro(_tmpId,_tmpNombre,_tmpArticulos)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts active articles with no rubro under the same marcaId modes as rubrosConArticulos,
   * giving the size of the no-rubro option. An article whose rubro_id points to a missing rubro is
   * counted by neither method.
   */
  public override suspend fun articulosSinRubro(marcaId: Long?): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM articulos a
        |        WHERE a.activo = 1 AND a.rubro_id IS NULL
        |          AND (? IS NULL OR (? = 0 AND a.marca_id IS NULL) OR a.marca_id = ?)
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 2
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
        _argIndex = 3
        if (marcaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, marcaId)
        }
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
   * Works like rubrosConArticulos with the roles swapped. It lists marcas that have active
   * articles, with counts, filtered by rubroId (null for any, 0 for no rubro, otherwise that
   * rubro) and ordered by name ignoring ASCII case. Articles without a marca are left to
   * articulosSinMarca.
   */
  public override suspend fun marcasConArticulos(rubroId: Long?): List<OpcionFiltro> {
    val _sql: String = """
        |
        |        SELECT m.id AS id, m.nombre AS nombre, COUNT(*) AS articulos
        |        FROM articulos a
        |        JOIN marcas m ON m.id = a.marca_id
        |        WHERE a.activo = 1
        |          AND (? IS NULL OR (? = 0 AND a.rubro_id IS NULL) OR a.rubro_id = ?)
        |        GROUP BY m.id, m.nombre
        |        ORDER BY m.nombre COLLATE NOCASE
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 2
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 3
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        val _columnIndexOfId: Int = 0
        val _columnIndexOfNombre: Int = 1
        val _columnIndexOfArticulos: Int = 2
        val _result: MutableList<OpcionFiltro> = mutableListOf()
        while (_stmt.step()) {
          val _item: OpcionFiltro
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpArticulos: Int
          _tmpArticulos = _stmt.getLong(_columnIndexOfArticulos).toInt()
          _item = OpcionFiltro(_tmpId,_tmpNombre,_tmpArticulos)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts active articles with no marca under the rubroId modes of marcasConArticulos. An article
   * whose marca_id names a missing marca falls in neither count.
   */
  public override suspend fun articulosSinMarca(rubroId: Long?): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM articulos a
        |        WHERE a.activo = 1 AND a.marca_id IS NULL
        |          AND (? IS NULL OR (? = 0 AND a.rubro_id IS NULL) OR a.rubro_id = ?)
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 2
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
        _argIndex = 3
        if (rubroId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, rubroId)
        }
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
   * Loads all articles whose codigo is in the list, active or not. The comparison uses the
   * column's own collation rather than the NOCASE of porCodigo. The order is unspecified, and an
   * empty list yields an empty result.
   */
  public override suspend fun porCodigos(codigos: List<String>): List<Articulo> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM articulos WHERE codigo IN (")
    val _inputSize: Int = codigos.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in codigos) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCodigo: Int = getColumnIndexOrThrow(_stmt, "codigo")
        val _columnIndexOfCodigoBarras: Int = getColumnIndexOrThrow(_stmt, "codigo_barras")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfRubroId: Int = getColumnIndexOrThrow(_stmt, "rubro_id")
        val _columnIndexOfMarcaId: Int = getColumnIndexOrThrow(_stmt, "marca_id")
        val _columnIndexOfCostoCent: Int = getColumnIndexOrThrow(_stmt, "costo_cent")
        val _columnIndexOfMargen: Int = getColumnIndexOrThrow(_stmt, "margen")
        val _columnIndexOfPrecioCent: Int = getColumnIndexOrThrow(_stmt, "precio_cent")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfStockMinimo: Int = getColumnIndexOrThrow(_stmt, "stock_minimo")
        val _columnIndexOfUnidad: Int = getColumnIndexOrThrow(_stmt, "unidad")
        val _columnIndexOfIvaTipo: Int = getColumnIndexOrThrow(_stmt, "iva_tipo")
        val _columnIndexOfActivo: Int = getColumnIndexOrThrow(_stmt, "activo")
        val _columnIndexOfBusqueda: Int = getColumnIndexOrThrow(_stmt, "busqueda")
        val _columnIndexOfDescripcionBusqueda: Int = getColumnIndexOrThrow(_stmt, "descripcion_busqueda")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creado_en")
        val _columnIndexOfActualizadoEn: Int = getColumnIndexOrThrow(_stmt, "actualizado_en")
        val _result: MutableList<Articulo> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Articulo
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(_columnIndexOfCodigo)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(_columnIndexOfCodigoBarras)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(_columnIndexOfCodigoBarras)
          }
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpRubroId: Long?
          if (_stmt.isNull(_columnIndexOfRubroId)) {
            _tmpRubroId = null
          } else {
            _tmpRubroId = _stmt.getLong(_columnIndexOfRubroId)
          }
          val _tmpMarcaId: Long?
          if (_stmt.isNull(_columnIndexOfMarcaId)) {
            _tmpMarcaId = null
          } else {
            _tmpMarcaId = _stmt.getLong(_columnIndexOfMarcaId)
          }
          val _tmpCostoCent: Long
          _tmpCostoCent = _stmt.getLong(_columnIndexOfCostoCent)
          val _tmpMargen: Double
          _tmpMargen = _stmt.getDouble(_columnIndexOfMargen)
          val _tmpPrecioCent: Long
          _tmpPrecioCent = _stmt.getLong(_columnIndexOfPrecioCent)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpStockMinimo: Double
          _tmpStockMinimo = _stmt.getDouble(_columnIndexOfStockMinimo)
          val _tmpUnidad: String
          _tmpUnidad = _stmt.getText(_columnIndexOfUnidad)
          val _tmpIvaTipo: String
          _tmpIvaTipo = _stmt.getText(_columnIndexOfIvaTipo)
          val _tmpActivo: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActivo).toInt()
          _tmpActivo = _tmp != 0
          val _tmpBusqueda: String
          _tmpBusqueda = _stmt.getText(_columnIndexOfBusqueda)
          val _tmpDescripcionBusqueda: String
          _tmpDescripcionBusqueda = _stmt.getText(_columnIndexOfDescripcionBusqueda)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpActualizadoEn: Long
          _tmpActualizadoEn = _stmt.getLong(_columnIndexOfActualizadoEn)
          _item_1 = Articulo(_tmpId,_tmpCodigo,_tmpCodigoBarras,_tmpDescripcion,_tmpRubroId,_tmpMarcaId,_tmpCostoCent,_tmpMargen,_tmpPrecioCent,_tmpStock,_tmpStockMinimo,_tmpUnidad,_tmpIvaTipo,_tmpActivo,_tmpBusqueda,_tmpDescripcionBusqueda,_tmpCreadoEn,_tmpActualizadoEn)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row in articulos, inactive ones included.
   */
  public override suspend fun cantidad(): Int {
    val _sql: String = "SELECT COUNT(*) FROM articulos"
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

  /**
   * Reads only the id, codigo and codigo_barras of every article, active or not, so the keys of
   * the whole table come back as a light list. Positions 0 to 2 follow the SELECT list, and a NULL
   * barcode stays null.
   */
  public override suspend fun claves(): List<ClaveArticulo> {
    val _sql: String = "SELECT id, codigo, codigo_barras FROM articulos"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<ClaveArticulo> = mutableListOf()
        while (_stmt.step()) {
          val _item: ClaveArticulo
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpCodigo: String
          _tmpCodigo = _stmt.getText(1)
          val _tmpCodigoBarras: String?
          if (_stmt.isNull(2)) {
            _tmpCodigoBarras = null
          } else {
            _tmpCodigoBarras = _stmt.getText(2)
          }
          _item = ClaveArticulo(_tmpId,_tmpCodigo,_tmpCodigoBarras)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the largest codigo read as an integer, or null when the table is empty. SQLite's CAST
   * takes the leading integer part of the text and gives 0 when there is none, so '00125' counts
   * as 125, '12A' as 12 and 'ABC' as 0. A table holding only non-numeric codes therefore returns
   * 0, not null.
   */
  public override suspend fun maximoCodigoNumerico(): Long? {
    val _sql: String = "SELECT MAX(CAST(codigo AS INTEGER)) FROM articulos"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          // MAX over an empty table yields one row holding NULL, and this isNull test is what
          // turns that into a null result.
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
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

  /**
   * Sets stock to an absolute value, not an increment, and stamps actualizado_en with cuando,
   * inside a write transaction. An unknown id changes no row and raises no error. Because
   * articulos changes, the Flow counters re-run.
   */
  public override suspend fun fijarStock(
    id: Long,
    stock: Double,
    cuando: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE articulos SET stock = ?, actualizado_en = ? WHERE id = ?"
    // use closes the statement even if step throws. The single step executes the UPDATE, and its
    // boolean result is ignored.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindDouble(_argIndex, stock)
      _argIndex = 2
      _stmt.bindLong(_argIndex, cuando)
      _argIndex = 3
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Writes costo, margen and precio together with the timestamp cuando, without deriving any of
   * them from the others, so the caller must pass values that agree with each other. Like
   * fijarStock, it touches only the row with the given id and does nothing when none exists.
   */
  public override suspend fun fijarPrecios(
    id: Long,
    costo: Long,
    margen: Double,
    precio: Long,
    cuando: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE articulos
        |        SET costo_cent = ?, margen = ?, precio_cent = ?, actualizado_en = ?
        |        WHERE id = ?
        |        """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, costo)
      _argIndex = 2
      _stmt.bindDouble(_argIndex, margen)
      _argIndex = 3
      _stmt.bindLong(_argIndex, precio)
      _argIndex = 4
      _stmt.bindLong(_argIndex, cuando)
      _argIndex = 5
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to Long, Double, String or Boolean,
     * so no type converter is involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
