package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Depósito físico del negocio. */
@Entity(tableName = "depositos")
data class Deposito(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nombre: String,
    /** Marca el depósito principal. */
    val esPrincipal: Boolean = false,
    val activo: Boolean = true,
    val creadoEn: Long = 0L
)
