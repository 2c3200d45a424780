/*
 * Shows the client list with a search bar and a floating "Nuevo" button, and forwards each user
 * action to the four navigation callbacks. A ClientesViewModel built from the app container
 * supplies the screen state, and the screen re-reads that state on every recomposition. Typing
 * goes to the model through onTexto, and the model's returned list drives what is drawn. Tapping a
 * card opens the editor with that client's id. The wallet icon opens the client's account.
 */
package ar.com.beltafen.go.ui.clientes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.data.db.entity.CondicionIva
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.ui.comun.BarraBusqueda
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.theme.AmbarBeltafen

@Composable
fun ClientesScreen(
    onAtras: () -> Unit,
    onNuevo: () -> Unit,
    onEditar: (Long) -> Unit,
    onCuenta: (Long) -> Unit,
) {
    val contenedor = getContenedor(LocalContext.current)
    // viewModel returns the instance already stored for this owner, so the factory and the
    // container it captures are only used the first time.
    val model: ClientesViewModel = viewModel(factory = viewModelFactory { initializer { ClientesViewModel(contenedor) } })
    // Collection pauses while the lifecycle is below STARTED, so updates arrive only while the
    // screen is visible.
    val state by model.estado.collectAsStateWithLifecycle()
    // The Unit key runs this once each time the screen enters composition, such as when returning
    // from the editor, and not on every recomposition.
    LaunchedEffect(Unit) { model.recargar() }

    PantallaBeltafen(
        titulo = "Clientes",
        onAtras = onAtras,
        accionFlotante = {
            ExtendedFloatingActionButton(
                text = { Text("Nuevo") },
                icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                onClick = onNuevo,
            )
        },
    ) { relleno ->
        Column(modifier = Modifier.fillMaxSize().padding(relleno)) {
            Box(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
                // Each keystroke goes to model::onTexto, and the field shows whatever text the
                // model echoes back in state.
                BarraBusqueda(state.texto, model::onTexto, placeholder = "Nombre, teléfono o documento")
            }
            // This checks only the list, whatever the search text, so a search with no matches
            // also shows this empty message.
            if (state.clientes.isEmpty()) {
                EstadoVacio("Sin clientes", "Tocá «Nuevo» para cargar el primero.")
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 90.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying by id keeps each row tied to its client when the list changes.
                    // LazyColumn throws if two clients share an id.
                    items(state.clientes, key = { it.id }) { c ->
                        Card(modifier = Modifier.fillMaxWidth().clickable { onEditar(c.id) }) {
                            Row(modifier = Modifier.fillMaxWidth().padding(start = 14.dp, top = 12.dp, bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(c.nombre, style = MaterialTheme.typography.titleSmall)
                                    // Null parts and the consumidor-final label are dropped before
                                    // joining. For example, codigo "A12", telefono null and a
                                    // non-final condition give "A12 · <etiqueta>". If every part
                                    // is dropped, the line is empty.
                                    Text(
                                        listOfNotNull(c.codigo, c.telefono, c.iva.etiqueta.takeIf { c.iva != CondicionIva.CONSUMIDOR_FINAL })
                                            .joinToString(" · "),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                    // Amounts are in cents and a zero balance hides the line.
                                    // Positive balances use the amber color and negative ones the
                                    // theme's tertiary color.
                                    if (c.saldoCent != 0L) {
                                        Text(
                                            "Saldo ${Formatos.moneda(c.saldoCent)}",
                                            style = MaterialTheme.typography.bodySmall,
                                            fontWeight = FontWeight.SemiBold,
                                            color = if (c.saldoCent > 0) AmbarBeltafen else MaterialTheme.colorScheme.tertiary,
                                        )
                                    }
                                }
                                // This uses the esConsumidorFinal flag, not the iva check above,
                                // to decide whether the account button appears.
                                if (!c.esConsumidorFinal) {
                                    IconButton(onClick = { onCuenta(c.id) }) {
                                        Icon(Icons.Filled.AccountBalanceWallet, contentDescription = "Cuenta corriente")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
