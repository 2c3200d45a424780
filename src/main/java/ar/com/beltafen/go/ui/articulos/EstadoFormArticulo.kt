/*
 * Immutable state of the article edit form, where costo, margen, precio and the stock fields are
 * held as text with comma-decimal defaults, beside flags for loading, saving, scanning and a
 * completed save.
 */
package ar.com.beltafen.go.ui.articulos

import ar.com.beltafen.go.data.db.entity.AlicuotaIva
import ar.com.beltafen.go.data.db.entity.Marca
import ar.com.beltafen.go.data.db.entity.Rubro

data class EstadoFormArticulo(
    val id: Long = 0,
    val codigo: String = "",
    val codigoBarras: String = "",
    val descripcion: String = "",
    val rubro: Rubro? = null,
    val rubros: List<Rubro> = emptyList(),
    val marca: Marca? = null,
    val marcas: List<Marca> = emptyList(),
    val costo: String = "0,00",
    val margen: String = "0,00",
    val precio: String = "0,00",
    val stock: String = "0",
    val stockMinimo: String = "0",
    val iva: AlicuotaIva = AlicuotaIva.PREDETERMINADA,
    val activo: Boolean = true,
    // Arranca cargando.
    val cargando: Boolean = true,
    val guardando: Boolean = false,
    val escaneando: Boolean = false,
    val mensaje: String? = null,
    val guardado: Boolean = false,
) {
    /**
     * The default id of 0 marks an article not yet stored, and any other id means an existing one
     * is being edited.
     */
    val esNuevo: Boolean get() = id == 0L
}
