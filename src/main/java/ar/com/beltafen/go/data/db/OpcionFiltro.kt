package ar.com.beltafen.go.data.db

/** Opción de filtro con su cantidad de artículos. */
data class OpcionFiltro(val id: Long, val nombre: String, val articulos: Int)
