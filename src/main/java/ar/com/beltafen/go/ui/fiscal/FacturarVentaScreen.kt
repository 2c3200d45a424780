/*
 * Builds the invoicing screen for one sale. A view model created from the app container and the
 * sale id exposes a state, and this composable uses it to show one of four things: a loading
 * indicator, an error card, a notice for an already invoiced sale, or the fiscal summary with an
 * emit button. Pressing the button only sets the local confirmando flag. The confirmation dialog
 * then calls vm.emitir, and the view model reports back through estado.emitiendo, estado.mensaje
 * and estado.emitidoId. Messages appear as snackbars and are acknowledged with vm.mensajeVisto,
 * while a non-null emitidoId is passed to onEmitida.
 */
package ar.com.beltafen.go.ui.fiscal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.domain.fiscal.Cuit
import ar.com.beltafen.go.domain.fiscal.LetraComprobante
import ar.com.beltafen.go.domain.fiscal.TipoDocumentoArca
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.Cargando
import ar.com.beltafen.go.ui.comun.DialogoConfirmacion
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * Confirmación y emisión del comprobante electrónico de una venta.
 *
 * Muestra el resumen fiscal que se va a emitir y, al confirmar, pide el CAE a ARCA.
 * Si la venta ya está facturada lo dice y no deja volver a emitir.
 */
@Composable
fun FacturarVentaScreen(
    ventaId: Long,
    onAtras: () -> Unit,
    onEmitida: (Long) -> Unit,
    onVerComprobante: (Long) -> Unit,
) {
    val contenedor = getContenedor(LocalContext.current)
    // viewModel reuses any instance already stored for this owner, so the initializer runs only
    // the first time. A later change of ventaId would not rebuild the view model with the new id.
    val vm: FacturarVentaViewModel = viewModel(
        factory = viewModelFactory { initializer { FacturarVentaViewModel(contenedor, ventaId) } },
    )
    // Collection only happens while the lifecycle is at least STARTED, so state updates are not
    // read while the screen is in the background.
    val estado by vm.estado.collectAsStateWithLifecycle()
    val hojaMensajes = remember { SnackbarHostState() }
    // Holds whether the confirmation dialog is open. Because it uses remember rather than a
    // saveable state, a configuration change closes the dialog.
    var confirmando by remember { mutableStateOf(false) }

    // Keyed on the message text, so a new message restarts the effect. showSnackbar suspends until
    // the snackbar is dismissed or times out. Only after that does mensajeVisto clear the message,
    // which lets an identical text be shown again later.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            hojaMensajes.showSnackbar(it)
            vm.mensajeVisto()
        }
    }

    // Emitido → se avisa con el id del comprobante.
    LaunchedEffect(estado.emitidoId) { estado.emitidoId?.let(onEmitida) }

    // The subtitle is null until the view loads. hojaMensajes is passed in so the snackbars
    // requested above have a host inside this screen.
    PantallaBeltafen(
        titulo = "Facturar",
        subtitulo = estado.vista?.ventaNumero,
        onAtras = onAtras,
        snackbarHostState = hojaMensajes,
    ) { relleno ->
        when {
            // The branch order sets priority: loading wins over a problem, and a problem wins over
            // the summary, even if vista is already filled.
            estado.cargando -> Cargando(Modifier.padding(relleno))

            // The error layout does not scroll, unlike the summary branch, and its only action is
            // going back.
            estado.problema != null -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(relleno)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer,
                    ),
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(
                            "No se puede facturar",
                            style = MaterialTheme.typography.titleSmall,
                        )
                        Spacer(Modifier.padding(vertical = 3.dp))
                        // The non-null assertion holds because the branch condition has just
                        // checked problema against the same state.
                        Text(estado.problema!!)
                    }
                }
                // Goes back through onAtras; there is no retry action in this branch.
                OutlinedButton(
                    onClick = onAtras,
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsFacturarVentaScreen.textoVolver,
                )
            }

            else -> {
                // This assumes the view model always sets vista once loading ends without a
                // problem. If vista were still null here, this line would throw.
                val vista = estado.vista!!
                // The outer padding(relleno) is applied before verticalScroll, so the scaffold
                // insets stay fixed. The inner 16 dp padding is applied after it, so it scrolls
                // along with the content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(relleno)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The Card call returns Unit, which is non-null, so let yields a non-null
                    // value whenever yaFacturada exists. The run block with the emit button
                    // therefore composes only when yaFacturada is null, and that is the only path
                    // that can set confirmando.
                    vista.yaFacturada?.let { existente ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.tertiaryContainer,
                            ),
                        ) {
                            Column(Modifier.padding(16.dp)) {
                                Text(
                                    "Esta venta ya está facturada",
                                    style = MaterialTheme.typography.titleSmall,
                                )
                                Text("${existente.tipoNombre} ${existente.numeroVisible}")
                                Spacer(Modifier.padding(vertical = 4.dp))
                                // Opens the existing comprobante by its id instead of emitting a
                                // new one.
                                OutlinedButton(
                                    onClick = { onVerComprobante(existente.id) },
                                    content = ComposableSingletonsFacturarVentaScreen.textoVerElComprobante,
                                )
                            }
                        }
                    } ?: run {
                        // Tipo resultante.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(
                                containerColor = if (vista.ambiente.esProduccion) {
                                    // The card color depends on the environment: production uses
                                    // primaryContainer and any other environment uses
                                    // secondaryContainer. The same test picks the warning text
                                    // below.
                                    MaterialTheme.colorScheme.primaryContainer
                                } else {
                                    MaterialTheme.colorScheme.secondaryContainer
                                },
                            ),
                        ) {
                            Column(Modifier.padding(16.dp)) {
                                Text(
                                    vista.tipo.etiqueta.uppercase(),
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold,
                                )
                                // Amounts are kept in cents, and Formatos.moneda turns them into
                                // display text.
                                Text(
                                    Formatos.moneda(vista.importes.totalCent),
                                    style = MaterialTheme.typography.displaySmall,
                                    fontWeight = FontWeight.Bold,
                                )
                                Text("Punto de venta ${vista.puntoVenta}")
                                Text(
                                    if (vista.ambiente.esProduccion) {
                                        "Facturación real: queda registrada en ARCA."
                                    } else {
                                        "Prueba de homologación: sin valor fiscal."
                                    },
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }

                        Card(modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(14.dp)) {
                                Text(
                                    "Receptor",
                                    style = MaterialTheme.typography.titleSmall,
                                )
                                Spacer(Modifier.padding(vertical = 2.dp))
                                FilaDato("Cliente", vista.clienteNombre)
                                FilaDato(
                                    "Condición IVA",
                                    vista.condicionReceptor.etiqueta,
                                )
                                // The label comes from the document type. SIN_IDENTIFICAR shows
                                // fixed text and ignores docNro. CUIT and CUIL are passed through
                                // Cuit.visible, and every other type shows docNro as stored.
                                FilaDato(
                                    vista.docTipo.etiqueta,
                                    when (vista.docTipo) {
                                        TipoDocumentoArca.SIN_IDENTIFICAR -> "Sin identificar"
                                        TipoDocumentoArca.CUIT, TipoDocumentoArca.CUIL ->
                                            Cuit.visible(vista.docNro)
                                        else -> vista.docNro
                                    },
                                )
                            }
                        }

                        Card(modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(14.dp)) {
                                Text("Importes", style = MaterialTheme.typography.titleSmall)
                                Spacer(Modifier.padding(vertical = 2.dp))
                                // For letter C no breakdown rows are drawn, but the divider and
                                // TOTAL row below are still shown for every letter.
                                if (vista.tipo.letra == LetraComprobante.C) {
                                    Text(
                                        "El comprobante C no discrimina IVA.",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                } else {
                                    // A concept row appears only when its amount is nonzero. For
                                    // example, a sale with netoCent 100000 and zero no-gravado and
                                    // exento shows just the Neto gravado row before the VAT lines.
                                    if (vista.importes.netoCent != 0L) {
                                        FilaDato(
                                            "Neto gravado",
                                            Formatos.moneda(vista.importes.netoCent),
                                        )
                                    }
                                    if (vista.importes.noGravadoCent != 0L) {
                                        FilaDato(
                                            "No gravado",
                                            Formatos.moneda(vista.importes.noGravadoCent),
                                        )
                                    }
                                    if (vista.importes.exentoCent != 0L) {
                                        FilaDato(
                                            "Exento",
                                            Formatos.moneda(vista.importes.exentoCent),
                                        )
                                    }
                                    // Each entry in alicuotas gets a row, even one whose ivaCent
                                    // is zero. Its label shows the rate formatted by
                                    // Formatos.cantidad followed by a percent sign.
                                    vista.importes.alicuotas.forEach { liq ->
                                        FilaDato(
                                            "IVA ${Formatos.cantidad(liq.alicuota.porcentaje)} %",
                                            Formatos.moneda(liq.ivaCent),
                                        )
                                    }
                                }
                                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                                FilaDato(
                                    "TOTAL",
                                    Formatos.moneda(vista.importes.totalCent),
                                    destacado = true,
                                )
                            }
                        }

                        // Shown for as long as the view model reports emitiendo, and it sits
                        // alongside the button, which is disabled below.
                        if (estado.emitiendo) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                CircularProgressIndicator(Modifier.size(24.dp))
                                Spacer(Modifier.padding(horizontal = 6.dp))
                                Text("Pidiéndole el CAE a ARCA…")
                            }
                        }

                        // The click only opens the confirmation dialog, and emission starts from
                        // the dialog. Disabling the button while emitiendo is true keeps the
                        // dialog from being reopened during a request.
                        BotonGrande(
                            texto = "EMITIR ${vista.tipo.etiqueta.uppercase()}",
                            enabled = !estado.emitiendo,
                            icono = Icons.Default.ReceiptLong,
                            onClick = { confirmando = true },
                        )
                        Text(
                            "El número lo asigna ARCA. Si algo falla, la venta queda igual y " +
                                "podés volver a intentar.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }

    // The dialog sits outside PantallaBeltafen so it overlays whatever branch is showing. vista may
    // be null here, for example while reloading, hence the safe calls and the generic fallback
    // title and message.
    if (confirmando) {
        val vista = estado.vista
        // Only in production does the dialog mention the client and total, and it is marked
        // destructivo only in that case. Any null along the vista chain falls back to the
        // test-environment wording.
        DialogoConfirmacion(
            titulo = "Emitir ${vista?.tipo?.etiqueta ?: "comprobante"}",
            mensaje = if (vista?.ambiente?.esProduccion == true) {
                "Se emite una factura real a nombre de ${vista.clienteNombre} por " +
                    "${Formatos.moneda(vista.importes.totalCent)}. Una vez autorizada sólo se " +
                    "puede corregir con una nota de crédito."
            } else {
                "Se emite un comprobante de prueba en homologación. No tiene valor fiscal."
            },
            textoConfirmar = "Emitir",
            destructivo = vista?.ambiente?.esProduccion == true,
            onConfirmar = {
                confirmando = false
                vm.emitir()
            },
            onCancelar = { confirmando = false },
        )
    }
}
