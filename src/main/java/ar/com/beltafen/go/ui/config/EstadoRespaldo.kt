package ar.com.beltafen.go.ui.config

/** Lo que muestra la pantalla de respaldo: si está trabajando, el mensaje y si se restauró. */
data class EstadoRespaldo(
    val trabajando: Boolean = false,
    val mensaje: String? = null,
    val restaurado: Boolean = false,
)
