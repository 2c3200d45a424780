package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Configuración clave-valor. */
@Entity(tableName = "configuracion")
data class Configuracion(
    @PrimaryKey val clave: String,
    val valor: String
)
