/*
 * Shows a list of clients with their balances and a subtitle with the total owed. The view model
 * is built from the app container, and its clientes flow is collected with lifecycle awareness. A
 * reload is triggered when the screen enters composition, and tapping a card passes that client's
 * id to onCliente.
 */
package ar.com.beltafen.go.ui.cc

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/** Todos los clientes y su saldo. */
@Composable
fun CuentasScreen(
    onAtras: () -> Unit,
    onCliente: (Long) -> Unit,
) {
    val contenedor = getContenedor(LocalContext.current)
    // The factory's initializer runs only when no CuentasViewModel exists yet for this owner, so
    // recompositions reuse the same instance and its loaded list.
    val model: CuentasViewModel = viewModel(
        factory = viewModelFactory { initializer { CuentasViewModel(contenedor) } }
    )
    // Collection stops while the lifecycle is below STARTED, so the list is not updated while the
    // screen is in the background.
    val clientes by model.clientes.collectAsStateWithLifecycle()

    // With a Unit key this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.recargar() }

    // Only positive balances count toward the total. For example, balances of 1500, 0 and -200
    // cents give totalDeuda 1500.
    val conSaldo = clientes.filter { it.saldoCent > 0 }
    val totalDeuda = conSaldo.sumOf { it.saldoCent }

    PantallaBeltafen(
        titulo = "Cuentas corrientes",
        subtitulo = "Total a cobrar: ${Formatos.moneda(totalDeuda)}",
        onAtras = onAtras,
    ) { p ->
        if (clientes.isEmpty()) {
            // The empty-state message appears only when the list itself is empty, so clients whose
            // balances are zero still show as cards.
            Column(Modifier.padding(p)) {
                EstadoVacio(
                    "Nadie tiene saldo",
                    "Las ventas en cuenta corriente y los recibos aparecen acá.",
                )
            }
            // Leaves the content lambda early so the LazyColumn is not composed.
            return@PantallaBeltafen
        }
        LazyColumn(
            Modifier.fillMaxSize().padding(p),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keying by id keeps each item's identity across reloads, and ids must be unique
            // within the list.
            items(clientes, key = { it.id }) { cliente ->
                Card(
                    Modifier.fillMaxWidth().clickable { onCliente(cliente.id) },
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                ) {
                    Row(
                        Modifier.fillMaxWidth().padding(14.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // weight(1f) gives the name and phone the leftover width, which keeps the
                        // amount on the right edge.
                        Column(Modifier.weight(1f)) {
                            Text(cliente.nombre, style = MaterialTheme.typography.titleSmall)
                            // The phone line is skipped when the value is null, empty or only
                            // whitespace.
                            cliente.telefono?.takeIf { it.isNotBlank() }?.let {
                                Text(
                                    it,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        // Positive balances use the error color, and zero or negative ones use
                        // tertiary.
                        Text(
                            Formatos.moneda(cliente.saldoCent),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                            color = if (cliente.saldoCent > 0) MaterialTheme.colorScheme.error
                            else MaterialTheme.colorScheme.tertiary,
                        )
                    }
                }
            }
        }
    }
}
