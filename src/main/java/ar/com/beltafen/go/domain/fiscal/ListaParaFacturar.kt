package ar.com.beltafen.go.domain.fiscal

/** Resultado de verificar si se puede facturar: `faltante` dice qué falta, o es null si está listo. */
data class ListaParaFacturar(
    val cuit: String,
    val faltante: String?,
) { val listo get() = faltante == null }
