package ar.com.beltafen.go.data.db

import androidx.room.ColumnInfo

/** Total vendido por medio de pago. */
data class TotalPorMedio(
    @ColumnInfo(name = "medio_nombre") val medioNombre: String,
    @ColumnInfo(name = "total_cent") val totalCent: Long,
    val operaciones: Int
)
