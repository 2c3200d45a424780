package ar.com.beltafen.go.ui.venta

import ar.com.beltafen.go.domain.LineaVenta

/** Acción que resta una unidad al artículo de la línea. */
internal fun RestarLineaAction(vm: VentaViewModel, linea: LineaVenta) = { vm.restar(linea.articuloId) }
