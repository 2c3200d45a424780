/*
 * Stores brands as Room rows in the marcas table, each with a search field, an active flag and
 * timestamps.
 */
package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on nombre makes inserting a second brand with the same exact name fail.
 */
@Entity(tableName = "marcas", indices = [Index("nombre", unique = true)])
data class Marca(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nombre: String,
    val busqueda: String = "",
    val activo: Boolean = true,
    val creadoEn: Long = 0L,
    val actualizadoEn: Long = 0L
)
