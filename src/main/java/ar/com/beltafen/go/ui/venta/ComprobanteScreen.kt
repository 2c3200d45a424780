/*
 * Shows a stored sale as a receipt. A ViewModel created for the given sale id loads the state, and
 * the screen collects it and draws a header card, a card with line items and payments, and a set
 * of action buttons. PDF, share, WhatsApp and annulment are handled by the ViewModel. Closing,
 * starting a new sale, invoicing and viewing an invoice go back to the caller through the
 * callbacks. One-time messages from the state appear in a snackbar and are then acknowledged back
 * to the ViewModel.
 */
package ar.com.beltafen.go.ui.venta

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.Cargando
import ar.com.beltafen.go.ui.comun.DialogoConfirmacion
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * Resumen de la venta registrada: total, detalle, medios de pago y las acciones
 * posteriores (PDF, compartir, WhatsApp, facturación y anulación). Después,
 * "Nueva venta" para arrancar el siguiente cliente.
 */
@Composable
fun ComprobanteScreen(
    ventaId: Long,
    onCerrar: () -> Unit,
    onNuevaVenta: () -> Unit,
    onFacturar: (Long) -> Unit,
    onVerFactura: (Long) -> Unit,
) {
    // contenedor is read from the current context and passed into the ViewModel factory below.
    val contenedor = LocalContext.current.contenedor
    // The initializer runs only when the store owner has no instance yet, so ventaId is captured
    // at creation and recompositions reuse that same ViewModel.
    val vm: ComprobanteViewModel = viewModel(
        factory = viewModelFactory { initializer { ComprobanteViewModel(contenedor, ventaId) } },
    )
    // Collection runs only while the lifecycle is at least STARTED, and every read of estado below
    // sees the latest snapshot.
    val estado by vm.estado.collectAsStateWithLifecycle()
    // This context is passed to the PDF, share and WhatsApp actions, which need it to reach the
    // platform.
    val ctx = LocalContext.current
    // The snackbar state is remembered so it survives recomposition, and it is handed to
    // PantallaBeltafen as its host.
    val snackbar = remember { SnackbarHostState() }
    var pedirAnulacion by remember { mutableStateOf(false) }

    // The effect is keyed on the message, so it restarts whenever the message changes. If a new
    // message arrives while one is showing, the running effect is cancelled before mensajeVisto
    // runs for the earlier one.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            snackbar.showSnackbar(it)
            // The message is acknowledged only after showSnackbar returns, that is, once the
            // snackbar is dismissed or times out.
            vm.mensajeVisto()
        }
    }

    PantallaBeltafen(
        titulo = "Venta registrada",
        subtitulo = estado.venta?.numero,
        onAtras = onCerrar,
        snackbarHostState = snackbar,
    ) { pad ->
        val venta = estado.venta
        // The loading check comes first, so a null sale during loading shows the spinner rather
        // than the not-found text.
        when {
            estado.cargando -> Cargando(Modifier.padding(pad))
            venta == null -> Text("La venta no existe.", Modifier.padding(pad).padding(20.dp))
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(pad)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The colour depends only on the exact status string "ANULADA"; every other status
                // gets the tertiary container.
                Card(
                    Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = if (venta.estado == "ANULADA") MaterialTheme.colorScheme.errorContainer
                        else MaterialTheme.colorScheme.tertiaryContainer,
                    ),
                ) {
                    Column(Modifier.padding(16.dp)) {
                        // Any status other than "ANULADA" is labelled "PROFORMA".
                        Text(
                            if (venta.estado == "ANULADA") "VENTA ANULADA" else "PROFORMA",
                            style = MaterialTheme.typography.labelLarge,
                        )
                        // The total is kept as an integer amount in cents, and Formatos.moneda
                        // turns it into display text.
                        Text(
                            Formatos.moneda(venta.totalCent),
                            style = MaterialTheme.typography.displaySmall,
                            fontWeight = FontWeight.Bold,
                        )
                        Text("${venta.numero} · ${Fechas.visibleConHora(venta.fecha)}")
                        Text(venta.clienteNombre)
                    }
                }

                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text("Detalle", style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.padding(vertical = 2.dp))
                        // Items and payments come from their own lists in the state, not from the
                        // sale. If both lists are empty, the card shows only the two dividers and
                        // the total.
                        for (item in estado.items) {
                            FilaDato(
                                "${Formatos.cantidad(item.cantidad)} x ${item.descripcion}",
                                Formatos.moneda(item.importeCent),
                            )
                        }
                        HorizontalDivider(Modifier.padding(vertical = 8.dp))
                        for (pago in estado.pagos) {
                            FilaDato(pago.medioNombre, Formatos.moneda(pago.importeCent))
                        }
                        HorizontalDivider(Modifier.padding(vertical = 8.dp))
                        // The TOTAL row shows the sale's stored totalCent. It is not the sum of
                        // the rows above, so it can differ from them.
                        FilaDato("TOTAL", Formatos.moneda(venta.totalCent), true)
                    }
                }

                // Both buttons use weight 1f, so they split the row width equally.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { vm.verPdf(ctx) }, modifier = Modifier.weight(1f)) {
                        Icon(Icons.Filled.PictureAsPdf, null)
                        Spacer(Modifier.width(6.dp))
                        Text("PDF")
                    }
                    OutlinedButton(onClick = { vm.compartir(ctx) }, modifier = Modifier.weight(1f)) {
                        Icon(Icons.Filled.Share, null)
                        Spacer(Modifier.width(6.dp))
                        Text("Compartir")
                    }
                }

                // WhatsApp, like PDF and share, is offered whatever the sale status is, including
                // annulled sales.
                BotonGrande(
                    texto = "Enviar por WhatsApp",
                    color = MaterialTheme.colorScheme.tertiary,
                    onClick = { vm.whatsApp(ctx) },
                )

                // Facturación: solo si está activa y la venta no fue anulada.
                // Si la venta ya tiene comprobante fiscal, el botón lo abre; si no, permite facturarla.
                if (estado.facturacionActiva && venta.estado != "ANULADA") {
                    // The property is copied into a local val so it can be smart-cast to non-null;
                    // that lets fiscal.id be read inside the click lambda.
                    val fiscal = estado.comprobanteFiscal
                    if (fiscal == null) {
                        // The screen's ventaId parameter is sent up, not venta.id.
                        BotonGrande(
                            texto = "FACTURAR CON ARCA",
                            color = MaterialTheme.colorScheme.secondary,
                            icono = Icons.Filled.ReceiptLong,
                            onClick = { onFacturar(ventaId) },
                        )
                    } else {
                        OutlinedButton(
                            onClick = { onVerFactura(fiscal.id) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Icon(Icons.Filled.ReceiptLong, null)
                            Spacer(Modifier.padding(horizontal = 3.dp))
                            // The label joins the fiscal document's type name and its display
                            // number.
                            Text("Ver ${fiscal.tipoNombre} ${fiscal.numeroVisible}")
                        }
                    }
                }

                // Shown in every status, so the user can always move on to the next sale.
                BotonGrande(
                    texto = "NUEVA VENTA",
                    icono = Icons.Filled.ShoppingCart,
                    onClick = { onNuevaVenta() },
                )

                // Hidden once the sale is annulled. The button only raises the flag and does not
                // call the ViewModel itself.
                if (venta.estado != "ANULADA") {
                    OutlinedButton(
                        onClick = { pedirAnulacion = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Anular la venta", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }

    // The dialog sits outside PantallaBeltafen and depends only on pedirAnulacion. That flag lives
    // in plain remember, so it is lost when the activity is recreated.
    if (pedirAnulacion) {
        // On confirm, the flag is cleared first so the dialog closes, and then anular is called
        // with a fixed reason. Cancel only clears the flag.
        DialogoConfirmacion(
            titulo = "Anular la venta",
            mensaje = "Se devuelve el stock, se descuenta de la caja y, si fue en cuenta corriente, " +
                "se corrige el saldo del cliente. La venta queda marcada como anulada.",
            textoConfirmar = "Anular",
            destructivo = true,
            onConfirmar = {
                pedirAnulacion = false
                vm.anular("Anulada desde el comprobante")
            },
            onCancelar = { pedirAnulacion = false },
        )
    }
}
