package ar.com.beltafen.go.ui.stock

import ar.com.beltafen.go.data.db.OpcionFiltro

/** Lista emergente abierta para un selector, y si sus opciones se están cargando. */
data class SelectorAbierto(
    val tipo: TipoSelector,
    val opciones: List<OpcionFiltro>,
    val cargando: Boolean = false
)
