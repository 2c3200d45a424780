package ar.com.beltafen.go.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import ar.com.beltafen.go.data.db.entity.Articulo

public class ArticuloDao_Impl1 : EntityInsertAdapter<Articulo>() {
  /**
   * nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the rowid. Any other id is inserted
   * as given, and a duplicate aborts the statement.
   */
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `articulos` (`id`,`codigo`,`codigo_barras`,`descripcion`,`rubro_id`,`marca_id`,`costo_cent`,`margen`,`precio_cent`,`stock`,`stock_minimo`,`unidad`,`iva_tipo`,`activo`,`busqueda`,`descripcion_busqueda`,`creado_en`,`actualizado_en`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Articulo) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.codigo)
    val _tmpCodigoBarras: String? = entity.codigoBarras
    // Null binds store SQL NULL, which the IS NULL filters in the queries depend on.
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
    // activo is stored as 1 or 0, matching the activo = 1 filters in the queries.
    val _tmp: Int = if (entity.activo) 1 else 0
    statement.bindLong(14, _tmp.toLong())
    statement.bindText(15, entity.busqueda)
    statement.bindText(16, entity.descripcionBusqueda)
    statement.bindLong(17, entity.creadoEn)
    statement.bindLong(18, entity.actualizadoEn)
  }
}
