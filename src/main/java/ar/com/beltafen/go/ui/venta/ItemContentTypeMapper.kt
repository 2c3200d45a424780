package ar.com.beltafen.go.ui.venta

/** Convierte el tipo de contenido por elemento en uno por índice de la lista. */
fun ItemContentTypeMapper(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { index ->
    contentType(items[index])
}
