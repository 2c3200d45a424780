package ar.com.beltafen.go.ui.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.theme.getColoresDatos

/**
 * Panel principal: toma el estado del panel y el de la licencia y muestra [ContenidoPanel].
 */
@Composable
fun DashboardScreen(irA: (String) -> Unit) {
    val contexto = LocalContext.current
    val contenedor = contexto.getContenedor()
    // The initializer runs only when this owner has no DashboardViewModel yet. Later
    // recompositions reuse the existing instance and the contenedor it captured.
    val vm: DashboardViewModel = viewModel(factory = viewModelFactory {
        initializer { DashboardViewModel(contenedor) }
    })
    val estado by vm.estado.collectAsStateWithLifecycle()

    // Estado de licencia: define si se muestra el cartel de dias de demo.
    val estadoLicencia by LocalContext.current.getContenedor().licencia.estado.collectAsStateWithLifecycle()

    // demoDias is null outside demo even when diasDemoRestantes holds a number, so the demo banner
    // never shows for a redeemed licence.
    ContenidoPanel(
        estado = estado,
        irA = irA,
        demoDias = estadoLicencia.diasDemoRestantes.takeIf { estadoLicencia.enDemo },
    )
}

/**
 * Cuerpo del panel, separado del ViewModel; recibe el [estado] ya armado.
 */
@Composable
fun ContenidoPanel(estado: EstadoPanel, irA: (String) -> Unit, demoDias: Int? = null) {
    val colorScheme = MaterialTheme.colorScheme
    val coloresDatos = getColoresDatos()
    // En pantallas angostas (< 360dp) o con fuente del sistema grande se usa un
    // diseño compacto: menos tamaño de fuente y menos padding en los botones.
    val compacto = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() } < 360.dp ||
        LocalDensity.current.fontScale > 1.2f
    // The subtitle is the business name, the same value passed to IdentidadNegocio below.
    PantallaBeltafen(
        titulo = "BELTAFEN GO",
        subtitulo = estado.nombreComercio,
        acciones = {
            // Accesos directos a Apariencia y a Configuracion.
            IconButton(onClick = { irA("config/apariencia") }) { Icon(Icons.Default.Palette, "Apariencia") }
            IconButton(onClick = { irA("config") }) { Icon(Icons.Default.Settings, "Configuración") }
        },
    ) { relleno ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(relleno),
            contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {

            // ---- Lanzamiento rapido ----
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                    // The codigoSat and claveUnidadSat values become path segments of the manual
                    // sale route, in that order.
                    LanzamientoRapido(estado.lanzamientosRapidos) { lazo ->
                        irA("venta/manual/${lazo.codigoSat}/${lazo.claveUnidadSat}")
                    }
                }
            }

            // ---- Cartel de dias de demo ----
            // Se distingue con borde y titulo en bold; se destaca mas en los ultimos 3 dias.
            // Al tocarlo se va a la pantalla de licencia.
            if (demoDias != null) {
                // The banner is a separate lazy item that is added only while demoDias is present,
                // so the list has one item fewer outside demo.
                item {
                    // Day 0 also counts as urgent. For days 0 to 3 the banner uses the cargaVivo
                    // colour and a 1.5dp border. Otherwise it uses cargaEnAlerta and a 1dp border.
                    val urgente = demoDias <= 3
                    val colorAcento = if (urgente) coloresDatos.cargaVivo else coloresDatos.cargaEnAlerta
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClickLabel = "Canjear licencia") { irA("config/licencia") },
                        shape = RoundedCornerShape(16.dp),
                        border = BorderStroke(if (urgente) 1.5.dp else 1.dp, colorAcento),
                    ) {
                        Row(
                            Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            Icon(Icons.Default.HourglassBottom, null, tint = colorAcento, modifier = Modifier.size(22.dp))
                            Column(Modifier.weight(1f)) {
                                // Day 0 reads "Último día de demo". Day 1 uses the singular, "te
                                // queda 1 día". Any other count gets the plural "n" and "días", so
                                // 5 gives "te quedan 5 días".
                                Text(
                                    if (demoDias == 0) "Último día de demo"
                                    else "Demo: te queda${if (demoDias == 1) "" else "n"} $demoDias ${if (demoDias == 1) "día" else "días"}",
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Text(
                                    "Canjear licencia →",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = colorAcento,
                                )
                            }
                        }
                    }
                }
            }

            // ---- Una sola acción principal ----
            item {
                // compacto is measured in dp, not pixels. A 1080 px wide window at density 3 is
                // exactly 360dp and is not compact. A font scale of 1.3 makes it compact at any
                // width.
                val altoGrande = if (compacto) 76.dp else 88.dp
                SeccionAcciones("Hoy") {
                    Button(
                        onClick = { irA("venta/nueva") },
                        modifier = Modifier.fillMaxWidth().height(altoGrande),
                        contentPadding = if (compacto) PaddingValues(horizontal = 12.dp, vertical = 8.dp) else ButtonDefaults.ContentPadding,
                    ) {
                        Icon(Icons.Default.ShoppingCart, null, Modifier.size(if (compacto) 22.dp else 24.dp))
                        Spacer(Modifier.width(if (compacto) 8.dp else 10.dp))
                        // With maxLines = 1 and softWrap = false the label stays on one line. The
                        // compact layout lowers the font from 19sp to 17sp so it fits.
                        Text("Vender", fontSize = if (compacto) 17.sp else 19.sp, fontWeight = FontWeight.Bold, maxLines = 1, softWrap = false)
                    }
                }
            }

            // ---- Identidad del negocio ----
            item {
                IdentidadNegocio(
                    nombre = estado.nombreComercio,
                    slogan = estado.branding.nombreFantasia.takeIf { it.isNotBlank() },
                    subtitulo = estado.branding.razonSocial.takeIf { it.isNotBlank() },
                    logoUri = estado.branding.logoUri,
                    colorScheme = colorScheme,
                    colorPrimarioPersonalizado = estado.branding.colorPrimario,
                    grandes = true,
                )
            }

            // ---- Estado de cada servicio ----
            item {
                PanelEstadoServicios(
                    estados = estado.estadosServicios,
                    onFiscal = { irA("config/fiscal") },
                    onCargas = { irA("cargas") },
                    onMail = { irA("config/mail") },
                    onImpresora = { irA("config/impresora") },
                    colorScheme = colorScheme,
                )
            }

            // ---- Pendientes de factura ----
            if (estado.pendientesFactura > 0) {
                // The banner is added only when the count is above zero. Zero or a negative count
                // leaves it out of the list.
                item { BannerPendientes(estado.pendientesFactura) { irA("ventas?tab=pendientes") } }
            }

            // ---- Accesos secundarios ----
            item {
                SeccionAcciones("Operación") {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                        // weight(1f) makes this single card take the full row width. Further cards
                        // added to the Row would share the width equally.
                        TarjetaAccion(Icons.Default.List, "Ventas realizadas", Modifier.weight(1f), pequena = compacto) {
                            irA("ventas?tab=realizadas")
                        }
                    }
                }
            }

        }
    }
}
