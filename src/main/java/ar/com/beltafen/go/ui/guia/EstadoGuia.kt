package ar.com.beltafen.go.ui.guia

/**
 * Control de si la guía se muestra sola al iniciar, junto con el último tema visto y el
 * próximo tema del recorrido.
 */
data class EstadoGuia(
    val mostrarAlInicio: Boolean = true,
    val ultimoTema: String = "inicio",
    val proximoTema: String = "inicio",
)
