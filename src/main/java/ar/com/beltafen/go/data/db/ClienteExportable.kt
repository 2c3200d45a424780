package ar.com.beltafen.go.data.db

/** Cliente para el exportador. */
data class ClienteExportable(
    val codigo: String,
    val nombre: String,
    val documento: String?,
    val telefono: String?,
    val direccion: String?,
    val condicionIva: String,
    val saldoCent: Long,
    val activo: Boolean,
)
