package ar.com.beltafen.go.domain

/** Los números del resumen al revisar un pedido a proveedor. */
data class ResumenReposicion(
    val articulos: Int = 0,
    /** De esos artículos, cuántos ya traen stock cargado. */
    val conStock: Int = 0,
    /** Y cuántos traen precios. */
    val conPrecios: Int = 0
)
