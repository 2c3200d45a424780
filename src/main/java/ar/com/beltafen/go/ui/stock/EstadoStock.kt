/*
 * Holds the full stock screen state as one immutable value: filter and its labels, summary
 * counters, loaded rows, the open item sheet with its recent movements, the movement form, the
 * export dialog and scan flags. The derived properties compare the loaded rows with the summary
 * counter for the active filter to decide whether more rows remain.
 */
package ar.com.beltafen.go.ui.stock

import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.MovimientoStockListado
import ar.com.beltafen.go.data.db.ResumenStock
import ar.com.beltafen.go.data.db.entity.Deposito
import ar.com.beltafen.go.domain.EstadoExistencia
import ar.com.beltafen.go.domain.FiltroExistencias
import ar.com.beltafen.go.domain.FormatoPlanilla

/** Estado de Existencias. */
data class EstadoStock(
    val filtro: FiltroExistencias = FiltroExistencias(),
    val rubroNombre: String? = null,
    val marcaNombre: String? = null,
    /** Indicadores. */
    val resumen: ResumenStock = ResumenStock(),
    /** Listado (filas renderizadas). */
    val filas: List<ArticuloConRubro> = emptyList(),
    val cargando: Boolean = true,
    val selector: SelectorAbierto? = null,
    val articulo: ArticuloConRubro? = null,           // ficha abierta
    val ultimos: List<MovimientoStockListado> = emptyList(),
    // --- Registrar movimiento ---
    val operacion: OperacionStock = OperacionStock.INGRESO,
    val cantidad: String = "1",
    val observacion: String = "",
    val depositos: List<Deposito> = emptyList(),
    val depositoDestino: Deposito? = null,
    val guardando: Boolean = false,
    // --- Exportar a planilla ---
    val exportarAbierto: Boolean = false,
    val formato: FormatoPlanilla = FormatoPlanilla.EXCEL,
    val descripcionFiltro: String = "",
    val exportando: Boolean = false,
    // --- Escaneo de código ---
    val escaneando: Boolean = false,
    val mensaje: String? = null,
) {
    /**
     * True only with two or more warehouses loaded; an empty or single-entry list gives false.
     */
    val hayVariosDepositos: Boolean get() = depositos.size > 1

    /** Cantidad de la lista activa (para saber si cabe cargar más). */
    val totalLista: Int get() = when (filtro.estado) {
        // Each filter state maps to its own summary counter, so the paging limit follows the
        // active filter.
        EstadoExistencia.TODOS -> resumen.articulos
        EstadoExistencia.CON_STOCK -> resumen.conStock
        EstadoExistencia.BAJO_MINIMO -> resumen.stockBajo
        EstadoExistencia.SIN_STOCK -> resumen.sinStock
    }
    /**
     * Example: with 50 rows and conStock at 120 under CON_STOCK this is true; at 120 or more rows
     * it becomes false.
     */
    val hayMas: Boolean get() = filas.size < totalLista
}
