/*
 * Lets the user choose which catalog layers to empty and runs the deletions through
 * contenedor.mantenimiento, exposing everything as one EstadoReset flow. On creation it loads a
 * summary. The toggles edit the pending PedidoVaciado. vaciar and limpiarSueltos set trabajando,
 * run the maintenance call in viewModelScope, store a result or error message, and reload the
 * summary only on success. The message stays in the state until mensajeVisto clears it.
 */
package ar.com.beltafen.go.ui.config

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.domain.PedidoVaciado

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Vaciado de catálogo por capas (artículos, rubros, marcas).
 * Las ventas no se tocan.
 */
class ResetCatalogoViewModel(private val contenedor: AppContainer) : ViewModel() {

    /**
     * Single source of state; every change goes through update, which re-applies the copy
     * atomically, so fields set by other callers are kept.
     */
    private val _estado = MutableStateFlow(EstadoReset())
    val estado: StateFlow<EstadoReset> = _estado.asStateFlow()

    init { recargar() }

    private fun recargar() {
        viewModelScope.launch {
            val resumen = contenedor.mantenimiento.resumen()
            // Called from init and after each successful deletion; cargando is never set back to
            // true, so the previous summary stays visible until the new one replaces it.
            _estado.update { it.copy(cargando = false, resumen = resumen) }
        }
    }

    fun onArticulos(v: Boolean) = _estado.update { it.copy(pedido = it.pedido.copy(articulos = v)) }
    fun onRubros(v: Boolean) = _estado.update { it.copy(pedido = it.pedido.copy(rubros = v)) }
    fun onMarcas(v: Boolean) = _estado.update { it.copy(pedido = it.pedido.copy(marcas = v)) }

    /**
     * Borra las capas pedidas. El flag trabajando frena el doble toque.
     */
    fun vaciar() {
        // The selection is captured before launching, so toggles changed while the deletion runs
        // do not affect this call.
        val pedido = _estado.value.pedido
        // A second tap while trabajando is true returns without launching another deletion.
        if (_estado.value.trabajando) return
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            when (val r = contenedor.mantenimiento.vaciar(pedido)) {
                is Resultado.Ok -> {
                    val infor = r.valor
                    // Layers with a zero count are skipped: 3 artículos, 0 rubros and 1 marca give
                    // two parts, joined with a comma.
                    val partes = buildList {
                        if (infor.articulos > 0) add(Formatos.plural(infor.articulos, "artículo", "artículos"))
                        if (infor.rubros > 0) add(Formatos.plural(infor.rubros, "rubro", "rubros"))
                        if (infor.marcas > 0) add(Formatos.plural(infor.marcas, "marca", "marcas"))
                    }
                    // On success the selection is reset to a fresh PedidoVaciado; an empty parts
                    // list produces the "nothing to delete" text.
                    _estado.update {
                        it.copy(
                            trabajando = false,
                            pedido = PedidoVaciado(),
                            mensaje = if (partes.isEmpty()) {
                                "Listo: no había nada para borrar. Las ventas quedaron intactas."
                            } else {
                                "Listo: se borraron ${partes.joinToString(", ")}. " +
                                    "Las ventas quedaron intactas."
                            },
                        )
                    }
                    // Refresh the counts after the deletion; the error branch leaves the summary
                    // as it was.
                    recargar()
                }
                is Resultado.Error ->
                    _estado.update { it.copy(trabajando = false, mensaje = r.mensaje) }
            }
        }
    }

    /**
     * Borra rubros y marcas sueltos, sin uso.
     */
    fun limpiarSueltos() {
        if (_estado.value.trabajando) return
        _estado.update { it.copy(trabajando = true) }
        viewModelScope.launch {
            when (val r = contenedor.mantenimiento.limpiarSinUso()) {
                is Resultado.Ok -> {
                    val infor = r.valor
                    // Unlike vaciar, both counts appear in the message even when they are zero.
                    _estado.update {
                        it.copy(
                            trabajando = false,
                            mensaje = "Se borraron ${Formatos.plural(infor.marcas, "marca suelta", "marcas sueltas")} " +
                                "y ${Formatos.plural(infor.rubros, "rubro suelto", "rubros sueltos")}.",
                        )
                    }
                    recargar()
                }
                is Resultado.Error ->
                    _estado.update { it.copy(trabajando = false, mensaje = r.mensaje) }
            }
        }
    }

    /**
     * The UI calls this after showing the message so it is not shown again.
     */
    fun mensajeVisto() = _estado.update { it.copy(mensaje = null) }
}
