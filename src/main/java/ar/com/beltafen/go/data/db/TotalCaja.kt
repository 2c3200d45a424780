package ar.com.beltafen.go.data.db

import androidx.room.ColumnInfo

/** Total de ingresos en una caja. */
data class TotalCaja(
    @ColumnInfo(name = "total_cent") val totalCent: Long
)
