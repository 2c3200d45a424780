package ar.com.beltafen.go.ui.config

import ar.com.beltafen.go.domain.PedidoVaciado
import ar.com.beltafen.go.domain.ResumenCatalogo

/**
 * Lo que muestra la pantalla de reset: el resumen del catálogo, el pedido a vaciar y el resultado de la
 * operación.
 */
data class EstadoReset(
    val resumen: ResumenCatalogo = ResumenCatalogo(),
    val pedido: PedidoVaciado = PedidoVaciado(),
    val cargando: Boolean = true,
    val trabajando: Boolean = false,
    val mensaje: String? = null,
)
