package ar.com.beltafen.go.data.db

import androidx.room.ColumnInfo

/** Total vendido por cliente. */
data class VentaPorCliente(
    @ColumnInfo(name = "cliente_id") val clienteId: Long,
    @ColumnInfo(name = "cliente_nombre") val clienteNombre: String,
    @ColumnInfo(name = "total_cent") val totalCent: Long,
    val operaciones: Int
)
