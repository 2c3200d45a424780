package ar.com.beltafen.go.ui.venta

import ar.com.beltafen.go.domain.LineaVenta

/** Acción que suma una unidad al artículo de la línea. */
internal fun SumarLineaAction(vm: VentaViewModel, linea: LineaVenta) = { vm.sumar(linea.articuloId) }
