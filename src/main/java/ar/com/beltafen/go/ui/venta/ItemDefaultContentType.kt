package ar.com.beltafen.go.ui.venta

/** Tipo de contenido por defecto de cada ítem de la lista: ninguno. */
fun ItemDefaultContentType(it: Any?) = null
