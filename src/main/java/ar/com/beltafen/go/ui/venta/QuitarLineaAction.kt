package ar.com.beltafen.go.ui.venta

import ar.com.beltafen.go.domain.LineaVenta

/** Acción que quita la línea de la venta. */
internal fun QuitarLineaAction(vm: VentaViewModel, linea: LineaVenta) = { vm.quitar(linea.articuloId) }
