package ar.com.beltafen.go.ui.venta

import ar.com.beltafen.go.domain.LineaVenta

/** Acción que pide editar la cantidad de la línea. */
internal fun EditarCantidadLineaAction(onEditarCantidad: (LineaVenta) -> Unit, linea: LineaVenta): () -> Unit {
    // Passes the line captured when the action was built.
    return { onEditarCantidad(linea) }
}
