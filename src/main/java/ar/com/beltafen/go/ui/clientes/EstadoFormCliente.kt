/*
 * Immutable form state that is replaced whole on each change; it starts with cargando set to true
 * and nothing saved, and the id decides whether the form counts as new.
 */
package ar.com.beltafen.go.ui.clientes

import ar.com.beltafen.go.data.db.entity.CondicionIva

/** Estado del formulario de alta/edición de cliente. */
data class EstadoFormCliente(
    val id: Long = 0,
    val codigo: String = "",
    val nombre: String = "",
    val documento: String = "",
    val telefono: String = "",
    val direccion: String = "",
    val observaciones: String = "",
    val condicionIva: CondicionIva = CondicionIva.PREDETERMINADA,
    val activo: Boolean = true,
    val saldoCent: Long = 0,
    val esConsumidorFinal: Boolean = false,
    val cargando: Boolean = true,
    val guardando: Boolean = false,
    val guardado: Boolean = false,
    val mensaje: String? = null,
) {
    /**
     * Computed on every read from id, so a copy with a nonzero id stops being new; the default id
     * of 0 makes a default-built state new.
     */
    val esNuevo: Boolean get() = id == 0L
}
