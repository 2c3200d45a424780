package ar.com.beltafen.go.domain

import ar.com.beltafen.go.data.db.entity.CondicionIva

/** Datos de un cliente. */
data class DatosCliente(
    val id: Long = 0,
    val codigo: String,
    val nombre: String,
    val documento: String?,
    val telefono: String?,
    val direccion: String?,
    val observaciones: String?,
    val condicionIva: CondicionIva = CondicionIva.PREDETERMINADA,
    val activo: Boolean = true
)
