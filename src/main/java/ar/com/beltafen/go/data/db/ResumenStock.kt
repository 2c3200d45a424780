package ar.com.beltafen.go.data.db

/** Resumen de stock: valores a precio de costo y venta, conteos. */
data class ResumenStock(
    val articulos: Int = 0, val conStock: Int = 0, val stockBajo: Int = 0,
    val sinStock: Int = 0, val negativos: Int = 0,
    val valorCostoCent: Long = 0, val valorVentaCent: Long = 0,
)
