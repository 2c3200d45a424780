package ar.com.beltafen.go.ui.venta

/** Convierte la clave por elemento en una clave por índice de la lista. */
fun ItemKeyMapper(key: (Any?) -> Any, items: List<Any?>): (Int) -> Any = { index ->
    key(items[index])
}
