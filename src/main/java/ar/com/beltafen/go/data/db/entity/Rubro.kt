/*
 * Defines the Room row for an article category in articulos_rubros, with busqueda indexed for
 * searches.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Rubro de artículos (categoría). */
@Entity(
    tableName = "articulos_rubros",
    indices = [Index("busqueda")]
)
/**
 * activo defaults to true, so new rows start active; an id of 0 lets Room assign the key on
 * insert.
 */
data class Rubro(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nombre: String,
    val busqueda: String = "",
    val activo: Boolean = true,
    val creadoEn: Long = 0,
    val actualizadoEn: Long = 0
)
