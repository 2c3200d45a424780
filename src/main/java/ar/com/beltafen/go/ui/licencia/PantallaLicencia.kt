/*
 * Renders the full-screen licence screen from an EstadoUi snapshot. It picks an accent colour and
 * a title, body and icon for the current MotivoCorte, then shows a fixed order of blocks: the
 * installation-code card with copy and share, the demo offer, the update slot, the action buttons,
 * the last error and the client name. The screen keeps no state of its own apart from scroll
 * position, and every action goes back to the caller through onSolicitar, onVerificar and
 * onUsarDemo. Copying and sharing go straight to the Android clipboard and share chooser, and any
 * failure in them is swallowed.
 */
package ar.com.beltafen.go.ui.licencia

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ar.com.beltafen.go.licencia.EstadoUi
import ar.com.beltafen.go.licencia.MotivoCorte
import ar.com.beltafen.go.ui.comun.BotonGrande

/**
 * Pantalla bloqueante de licencia de BELTAFEN GO. Muestra por qué se
 * detiene la app y el código de instalación copiable.
 *
 * El bloque de actualización solo se muestra con motivo VERSION_VIEJA;
 * en ese caso el reintento pasa a ser un botón secundario.
 */
@Composable
fun PantallaLicencia(
    estado: EstadoUi,
    onSolicitar: () -> Unit,
    onVerificar: () -> Unit,
    modifier: Modifier = Modifier,
    onUsarDemo: (() -> Unit)? = null,
    bloqueActualizacion: (@Composable () -> Unit)? = null
) {
    // Context is read during composition so the copy and share click lambdas can use it later,
    // when they run outside composition.
    val contexto = LocalContext.current
    val codigo = estado.codigoInstalacion
    // VENCIDO, BLOQUEADO and RECHAZADO get the error colour and every other reason gets primary.
    // The value tints the icon and, at 12% alpha, fills the icon badge behind it.
    val colorAcento = when (estado.motivo) {
        MotivoCorte.VENCIDO, MotivoCorte.BLOQUEADO, MotivoCorte.RECHAZADO ->
            MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.primary
    }

    // This when has no else branch, and it is used as an expression, so it must cover every
    // MotivoCorte value. Adding a value therefore forces a new case here. The Triple is
    // destructured into title, body text and icon.
    val (titulo, cuerpo, icono) = when (estado.motivo) {
        MotivoCorte.DEMO_VENCIDA -> Triple(
            "Terminó tu demostración gratuita",
            "Ya pasaron los 15 días. Activá la aplicación para seguir usando " +
                "el sistema sin límites de demostración. Se conservan todas tus " +
                "ventas, artículos, clientes y demás datos.",
            Icons.Default.Lock
        )
        MotivoCorte.DEMO_RELOJ -> Triple(
            "Revisá la fecha y hora del teléfono",
            "Activá la fecha y hora automáticas y volvé a verificar. El " +
                "período de demostración no se reinicia al cambiar el reloj. " +
                "También podés activar la aplicación; tus datos siguen guardados.",
            Icons.Default.HourglassTop
        )
        MotivoCorte.DEMO_NO_DISPONIBLE -> Triple(
            "Hace falta activar la aplicación",
            "No se pudo validar el período de demostración de esta instalación. Activá la aplicación para continuar con todos tus datos.",
            Icons.Default.Lock
        )
        // An unregistered device gets one of two texts, depending on whether the demo may still be
        // started. The same puedeIniciarDemo flag also decides if the "Usar modo demo" button
        // appears further down.
        MotivoCorte.SIN_REGISTRAR -> Triple(
            if (estado.puedeIniciarDemo) "Empezá a usar BELTAFEN GO" else "Este dispositivo todavía no se encuentra habilitado.",
            if (estado.puedeIniciarDemo) {
                "Elegí la demostración gratuita o activá la aplicación con tu código de instalación."
            } else {
                "Pedí la activación desde el botón de abajo, o pasale el " +
                    "código de instalación a soporte."
            },
            Icons.Default.Lock
        )
        // The stored message in estado.local.mensaje wins when it has any non-whitespace text. An
        // empty or whitespace-only message falls back to the generic support text. RECHAZADO and
        // VENCIDO follow the same rule.
        MotivoCorte.BLOQUEADO -> Triple(
            "Beltafen Go se encuentra temporalmente bloqueado.",
            estado.local.mensaje.ifBlank {
                "Comuniquese con soporte para regularizar la situación."
            },
            Icons.Default.Lock
        )
        MotivoCorte.RECHAZADO -> Triple(
            "La solicitud de activación fue rechazada.",
            estado.local.mensaje.ifBlank {
                "Comuniquese con soporte para regularizar la situación."
            },
            Icons.Default.Lock
        )
        MotivoCorte.PENDIENTE -> Triple(
            "Este dispositivo está pendiente de activación.",
            "La solicitud ya llegó. En cuanto se autorice, tocá VERIFICAR ACTIVACIÓN y la aplicación se habilita sola.",
            Icons.Default.HourglassTop
        )
        MotivoCorte.VENCIDO -> Triple(
            "La licencia de Beltafen Go venció.",
            estado.local.mensaje.ifBlank {
                "Comuniquese con soporte para renovarla."
            },
            Icons.Default.Lock
        )
        MotivoCorte.REEMPLAZADO -> Triple(
            "Esta instalación fue reemplazada.",
            "Los datos de este teléfono siguen intactos, pero la licencia " +
                "pasó a otro equipo. Comuniquese con soporte.",
            Icons.Default.Lock
        )
        // The offline allowance is interpolated from the local licence data. For example,
        // maxDiasOffline = 7 renders "funciona sin internet hasta 7 días".
        MotivoCorte.SIN_VALIDAR -> Triple(
            "Hace falta conectarse una vez.",
            "Beltafen Go funciona sin internet hasta " +
                "${estado.local.maxDiasOffline} días. Conectá el teléfono a " +
                "una red y tocá VERIFICAR para seguir trabajando. No se pierde " +
                "ningún dato.",
            Icons.Default.WifiOff
        )
        // The required version comes from estado.local.versionMinima and is shown as is. The
        // update slot itself is only rendered for this reason.
        MotivoCorte.VERSION_VIEJA -> Triple(
            "Esta versión ya no puede utilizarse.",
            "Actualizá Beltafen Go a la versión ${estado.local.versionMinima} o " +
                "posterior. Tus datos quedan como están.",
            Icons.Default.SystemUpdate
        )
        // NINGUNO is also the state of a working app, so the text splits on enDemo. With
        // diasDemoRestantes = 4 in demo mode it reads "Te quedan 4 días de demostración gratuita",
        // and outside the demo it confirms activation.
        MotivoCorte.NINGUNO -> Triple(
            if (estado.enDemo) "Estás usando el modo demo" else "Tu aplicación está activada",
            if (estado.enDemo) {
                "Te quedan ${estado.diasDemoRestantes} días de demostración " +
                    "gratuita: hasta 10 ventas diarias, 10 clientes y 1000 " +
                    "artículos. Activá cuando quieras y seguí con toda tu información, sin estos límites."
            } else {
                "Podés seguir trabajando sin los límites de la demostración. Toda tu información se conserva."
            },
            Icons.Default.Refresh
        )
    }

    // El bloque de actualización solo se toma del slot cuando el motivo
    // es VERSION_VIEJA.
    val bloqueVisible = if (estado.motivo == MotivoCorte.VERSION_VIEJA) bloqueActualizacion else null

    // The column scrolls vertically, so long bodies plus the optional code card, demo offer and
    // update slot stay reachable on short screens.
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "BELTAFEN GO",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(28.dp))

            // The icon badge is an 84dp rounded square tinted with the accent colour at 12% alpha,
            // with the 40dp icon centred in full accent colour.
            Box(
                modifier = Modifier
                    .size(84.dp)
                    .background(colorAcento.copy(alpha = 0.12f), RoundedCornerShape(24.dp)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icono,
                    contentDescription = null,
                    tint = colorAcento,
                    modifier = Modifier.size(40.dp)
                )
            }
            Spacer(Modifier.height(24.dp))

            Text(titulo, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
            // The spacer and the body are both skipped when the text is blank, so no empty gap is
            // left under the title.
            if (cuerpo.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    cuerpo,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
            }
            // The code card needs a non-blank code and either an active demo or a reason listed in
            // mostrarCodigo. For example, NINGUNO while in demo shows it, but NINGUNO on an
            // activated licence does not. SIN_VALIDAR and VERSION_VIEJA show it only during a
            // demo.
            if ((estado.enDemo || mostrarCodigo(estado.motivo)) && codigo.isNotBlank()) {
                Spacer(Modifier.height(28.dp))
                TarjetaCodigo(codigo)
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons take weight 1f, so they split the row width equally with a 12dp
                    // gap.
                    OutlinedButton(
                        onClick = { copiar(contexto, codigo) },
                        modifier = Modifier.weight(1f)
                    ) { Text("Copiar código") }
                    OutlinedButton(
                        onClick = { compartir(contexto, codigo) },
                        modifier = Modifier.weight(1f)
                    ) { Text("Compartir código") }
                }
            }
            Spacer(Modifier.height(24.dp))

            // The demo offer needs both the flag and a non-null callback. A caller that passes no
            // onUsarDemo hides the offer even when the demo is still available.
            if (estado.puedeIniciarDemo && onUsarDemo != null) {
                BotonGrande(texto = "Usar modo demo", onClick = onUsarDemo)
                Spacer(Modifier.height(10.dp))
                Text(
                    "Gratis por 15 días corridos desde que empezás. Hasta 10 ventas por día, 10 clientes y 1000 artículos. No necesitás activación ni conexión para empezar.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "El consumidor final automático no ocupa un lugar. Las ventas anuladas cuentan en el cupo diario.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(24.dp))
            }

            // This is non-null only for VERSION_VIEJA with a supplied slot. Its presence also
            // changes the retry button in the else branch below from primary to outlined.
            if (bloqueVisible != null) {
                bloqueVisible()
                Spacer(Modifier.height(12.dp))
            }

            // While a sync is running, the spinner replaces every action button, so no request or
            // verify can be started until estado.sincronizando clears.
            if (estado.sincronizando) {
                CircularProgressIndicator(modifier = Modifier.size(32.dp))
                Spacer(Modifier.height(12.dp))
                Text(
                    "Consultando al Centro de Soporte...",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else when (estado.motivo) {
                // For NINGUNO and the three demo reasons, the request button appears when in demo
                // or when puedeUsar is false. An activated licence (enDemo false, puedeUsar true)
                // sees only the verify button. A demo with 3 days left sees both.
                MotivoCorte.NINGUNO, MotivoCorte.DEMO_VENCIDA,
                MotivoCorte.DEMO_RELOJ, MotivoCorte.DEMO_NO_DISPONIBLE -> {
                    if (estado.enDemo || !estado.puedeUsar) {
                        BotonGrande(texto = "SOLICITAR ACTIVACIÓN", onClick = onSolicitar)
                        Spacer(Modifier.height(10.dp))
                    }
                    OutlinedButton(onClick = onVerificar, modifier = Modifier.fillMaxWidth()) {
                        Text("Verificar estado de la licencia")
                    }
                }
                // The secondary button is labelled as activating with a code, but it calls
                // onVerificar, the same callback as every verify button.
                MotivoCorte.SIN_REGISTRAR -> {
                    BotonGrande(texto = "SOLICITAR ACTIVACIÓN", onClick = onSolicitar)
                    Spacer(Modifier.height(10.dp))
                    OutlinedButton(onClick = onVerificar, modifier = Modifier.fillMaxWidth()) {
                        Text("Activar con código de activación")
                    }
                }
                // Pending requests reverse the emphasis: verifying is the main action and
                // resending the request becomes the outlined secondary one.
                MotivoCorte.PENDIENTE -> {
                    BotonGrande(texto = "VERIFICAR ACTIVACIÓN", onClick = onVerificar)
                    Spacer(Modifier.height(10.dp))
                    OutlinedButton(onClick = onSolicitar, modifier = Modifier.fillMaxWidth()) {
                        Text("Volver a enviar la solicitud")
                    }
                }
                else -> {
                    // Resto de motivos: con el bloque de actualización
                    // visible el reintento va como botón secundario.
                    if (bloqueVisible != null) {
                        OutlinedButton(onClick = onVerificar, modifier = Modifier.fillMaxWidth()) {
                            Text("VERIFICAR AHORA")
                        }
                    } else {
                        // The big Refresh button covers BLOQUEADO, RECHAZADO, VENCIDO, REEMPLAZADO
                        // and SIN_VALIDAR. It also covers VERSION_VIEJA when the caller supplies
                        // no update slot.
                        BotonGrande(texto = "VERIFICAR AHORA", icono = Icons.Default.Refresh, onClick = onVerificar)
                    }
                }
            }

            // The last error sits outside the sync check, so it stays visible in error colour
            // under the spinner while a new check runs.
            if (estado.ultimoError.isNotBlank()) {
                Spacer(Modifier.height(16.dp))
                Text(
                    estado.ultimoError,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center
                )
            }
            // The client name is shown only when the local licence data has a non-blank value.
            if (estado.local.cliente.isNotBlank()) {
                Spacer(Modifier.height(20.dp))
                Text(
                    estado.local.cliente,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * The code card shows a small label above the code, set large, bold and letter-spaced for easy
 * reading aloud or copying by hand. It is full width on a rounded surfaceContainerHigh background.
 */
@Composable
private fun TarjetaCodigo(codigo: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainerHigh, RoundedCornerShape(16.dp))
            .padding(horizontal = 16.dp, vertical = 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "CÓDIGO DE INSTALACIÓN",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(6.dp))
        Text(
            codigo,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Motivos en los que se muestra la tarjeta con el código de instalación.
 */
private fun mostrarCodigo(motivo: MotivoCorte): Boolean = when (motivo) {
    // Nine reasons return true. NINGUNO, SIN_VALIDAR and VERSION_VIEJA fall to else and return
    // false, and because of the else any reason added later is also hidden unless it is listed
    // here.
    MotivoCorte.SIN_REGISTRAR, MotivoCorte.PENDIENTE, MotivoCorte.BLOQUEADO,
    MotivoCorte.RECHAZADO, MotivoCorte.DEMO_VENCIDA, MotivoCorte.DEMO_RELOJ,
    MotivoCorte.DEMO_NO_DISPONIBLE,
    MotivoCorte.VENCIDO, MotivoCorte.REEMPLAZADO -> true
    else -> false
}

/**
 * The cast and the clipboard call run inside runCatching, so any exception is discarded instead of
 * crashing the tap. Success or failure gives no feedback on screen.
 */
private fun copiar(contexto: Context, codigo: String) {
    runCatching {
        val portapapeles = contexto.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        portapapeles.setPrimaryClip(ClipData.newPlainText("Código Beltafen Go", codigo))
    }
}

/**
 * The plain-text share message prefixes the code with the app name and opens through a chooser.
 * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity. A
 * failure to start, such as no receiving app, is discarded by runCatching.
 */
private fun compartir(contexto: Context, codigo: String) {
    runCatching {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "Código de instalación de BELTAFEN GO: $codigo")
        }
        contexto.startActivity(
            Intent.createChooser(intent, "Compartir código").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
