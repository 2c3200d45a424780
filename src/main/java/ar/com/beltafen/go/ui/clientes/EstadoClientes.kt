/*
 * Immutable client-list state: a text value and a client list, both empty by default.
 */
package ar.com.beltafen.go.ui.clientes

import ar.com.beltafen.go.data.db.entity.Cliente

data class EstadoClientes(
    val texto: String = "",
    val clientes: List<Cliente> = emptyList(),
)
