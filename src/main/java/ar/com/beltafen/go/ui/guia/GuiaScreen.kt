/*
 * Shows an illustrated manual built from ManualContenido.temas, plus a start-up guide that steps
 * through the same topics. GuiaScreen filters the topics by the search text and groups them. It
 * expands one card at a time, or every matching card while a search is active, and opens the
 * full-screen viewer when a thumbnail is tapped. Each picture comes from imagenManual as a plain
 * coloured frame with one mark per step. CapturaConMarcas positions NumeroMarca badges over the
 * frame at fractional coordinates, using the same numbers that PasosTema prints. InicioGuia reads
 * PreferenciasGuia to decide whether to show a one-topic dialog, and writes the visited topic, or
 * the opt-out, back through it.
 */
package ar.com.beltafen.go.ui.guia

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

/**
 * Manual ilustrado: búsqueda, temas agrupados con sus pasos, capturas con marcas numeradas,
 * el interruptor de la guía al iniciar y el reinicio del recorrido.
 */
@Composable
fun GuiaScreen(onBack: () -> Unit) {
    // The preference object exposes estado, which holds mostrarAlInicio and ultimoTema, plus the
    // setters used by the switch and the restart button.
    val pref = LocalContext.current.contenedor.guia
    val estado by pref.estado.collectAsStateWithLifecycle()
    // Search and open topic use rememberSaveable and survive configuration changes; captura uses
    // plain remember, so an open viewer closes when the activity is recreated.
    var busqueda by rememberSaveable { mutableStateOf("") }
    // ultimoTema is read only for the initial value, and later preference changes do not move it;
    // the empty string means no card is open.
    var abierto by rememberSaveable { mutableStateOf(estado.ultimoTema) }
    var captura by remember { mutableStateOf<TemaManual?>(null) }
    // Recomputed only when busqueda changes, and a blank search keeps every topic. groupBy keeps
    // first-seen order, so the order of ManualContenido.temas decides the order of the sections
    // and of the topics inside each one.
    val grupos = remember(busqueda) {
        ManualContenido.temas.filter { busqueda.isBlank() || it.coincide(busqueda) }.groupBy { it.grupo }
    }

    PantallaBeltafen(titulo = "Manual y guía de uso", onAtras = onBack) { relleno ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(relleno),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                OutlinedTextField(
                    value = busqueda,
                    onValueChange = { busqueda = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = textoBuscarManual,
                    placeholder = textoEjemplosBusqueda,
                    leadingIcon = iconoBuscar,
                )
            }
            item {
                ListItem(
                    headlineContent = textoMostrarAlIniciar,
                    supportingContent = aclaracionMostrarAlIniciar,
                    trailingContent = {
                        Switch(checked = estado.mostrarAlInicio, onCheckedChange = pref::mostrarAlInicio)
                    },
                )
            }
            item {
                OutlinedButton(
                    onClick = pref::reiniciarRecorrido,
                    modifier = Modifier.fillMaxWidth(),
                    content = textoEmpezarGuia,
                )
            }
            // Only a search can empty the map, so the message quotes the text that matched
            // nothing.
            if (grupos.isEmpty()) {
                item {
                    Text(
                        "No hay temas para «$busqueda».",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            grupos.forEach { (grupo, temas) ->
                item(key = "grupo:$grupo") {
                    Text(
                        grupo.uppercase(),
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
                items(temas, key = { it.id }) { tema ->
                    TarjetaTema(
                        tema = tema,
                        expandido = tema.id == abierto || busqueda.isNotBlank(),
                        onTocar = { abierto = if (abierto == tema.id) "" else tema.id },
                        onVerCaptura = { captura = tema },
                    )
                }
            }
        }
    }

    // The viewer is composed outside the scaffold and stays open while captura is non-null;
    // closing it resets captura.
    captura?.let { tema -> VisorCaptura(tema, onCerrar = { captura = null }) }
}

@Composable
private fun TarjetaTema(
    tema: TemaManual,
    expandido: Boolean,
    onTocar: () -> Unit,
    onVerCaptura: () -> Unit,
) {
    // The whole column toggles the card, but the thumbnail has its own clickable, which takes the
    // tap and opens the viewer instead.
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.clickable(onClick = onTocar).padding(16.dp)) {
            Text(tema.titulo, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(
                tema.camino,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (expandido) {
                Spacer(Modifier.height(12.dp))
                CapturaConMarcas(
                    imagen = imagenManual(tema, MaterialTheme.colorScheme.secondaryContainer),
                    modifier = Modifier.width(140.dp).clickable(onClick = onVerCaptura),
                )
                Spacer(Modifier.height(12.dp))
                PasosTema(tema)
            }
        }
    }
}

/** Pasos numerados (el número coincide con la marca de la captura) y el consejo del tema. */
@Composable
private fun PasosTema(tema: TemaManual) {
    // Steps are numbered i + 1, the same numbering imagenManual gives the marks, so badge 2 on the
    // picture matches step 2 here.
    tema.pasos.forEachIndexed { i, paso ->
        Row(Modifier.padding(vertical = 4.dp)) {
            NumeroMarca(i + 1)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(paso.titulo, fontWeight = FontWeight.Bold)
                Text(paso.detalle, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
    // The tip line and its spacer appear only when consejo has text.
    if (tema.consejo.isNotBlank()) {
        Spacer(Modifier.height(8.dp))
        Text(
            tema.consejo,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun NumeroMarca(numero: Int) {
    // The badge is 24 dp wide; CapturaConMarcas subtracts half of that, 12 dp, to centre the badge
    // on its point.
    Box(
        modifier = Modifier.size(24.dp).background(MaterialTheme.colorScheme.primary, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            numero.toString(),
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** La captura con cada marca numerada en su lugar. */
@Composable
private fun CapturaConMarcas(imagen: ImagenManual, modifier: Modifier = Modifier) {
    // The box takes the bitmap's width/height ratio, so the 360×640 frame gives 0.5625, and a 140
    // dp thumbnail is about 248.9 dp tall. maxWidth and maxHeight then give the box's real size.
    BoxWithConstraints(
        modifier = modifier.aspectRatio(imagen.imagen.width.toFloat() / imagen.imagen.height),
    ) {
        Image(bitmap = imagen.imagen, contentDescription = "Captura", modifier = Modifier.fillMaxSize())
        imagen.marcas.forEach { marca ->
            Box(Modifier.offset(x = maxWidth * marca.x - 12.dp, y = maxHeight * marca.y - 12.dp)) {
                NumeroMarca(marca.numero)
            }
        }
    }
}

/** Visor ampliado de la captura de un tema, con acercar y alejar. */
@Composable
private fun VisorCaptura(tema: TemaManual, onCerrar: () -> Unit) {
    // The zoom starts at 1 each time the viewer opens, because remember is dropped when the dialog
    // leaves composition.
    var escala by remember { mutableFloatStateOf(1f) }
    // Turning off the platform default width lets the surface fill the whole screen.
    Dialog(onDismissRequest = onCerrar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(tema.titulo, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    IconButton(onClick = onCerrar, content = iconoCerrarCaptura)
                }
                // graphicsLayer scaling does not change layout size, so clipToBounds keeps the
                // enlarged picture from drawing over the title and buttons.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth().clipToBounds(),
                    contentAlignment = Alignment.Center,
                ) {
                    CapturaConMarcas(
                        imagen = imagenManual(tema, MaterialTheme.colorScheme.secondaryContainer),
                        modifier = Modifier.graphicsLayer(scaleX = escala, scaleY = escala),
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(
                        onClick = { escala = (escala - 0.5f).coerceAtLeast(1f) },
                        enabled = escala > 1f,
                        content = textoAlejar,
                    )
                    OutlinedButton(
                        onClick = { escala = (escala + 0.5f).coerceAtMost(3f) },
                        enabled = escala < 3f,
                        content = textoAcercar,
                    )
                }
                Spacer(Modifier.height(8.dp))
                // Both weighted children get weight 1, so the picture area and the scrolling steps
                // split the remaining height equally.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) { PasosTema(tema) }
            }
        }
    }
}

/**
 * Las capturas del manual no vienen con la app: cada tema muestra un marco liso del tamaño de
 * una pantalla, con una marca numerada por paso.
 */
private fun imagenManual(tema: TemaManual, color: Color): ImagenManual {
    // Every picture is the same 360×640 bitmap, filled with the colour passed in.
    val imagen = ImageBitmap(360, 640)
    Canvas(imagen).drawRect(0f, 0f, 360f, 640f, Paint().apply { this.color = color })
    // Marks sit at half the width and are spaced evenly down the frame: three steps give y = 0.25,
    // 0.5 and 0.75, and a topic with no steps gets no marks.
    val marcas = tema.pasos.indices.map { i ->
        MarcaCaptura(i + 1, 0.5f, (i + 1f) / (tema.pasos.size + 1))
    }
    return ImagenManual(imagen, marcas)
}

/**
 * Guía al iniciar: una vez por arranque, si está habilitada y la preferencia lo pide, muestra el
 * próximo tema del recorrido. Al cerrarla se guarda el tema visto.
 */
@Composable
fun InicioGuia(pref: PreferenciasGuia, habilitado: Boolean) {
    val estado by pref.estado.collectAsStateWithLifecycle()
    // vista stays true across configuration changes, so once the guide is closed it does not
    // reappear while this saved state lives.
    var vista by rememberSaveable { mutableStateOf(false) }
    // -1 means the user has not moved yet, so the topic comes from estado.proximoTema; after
    // Siguiente or Anterior the local index wins.
    var indice by rememberSaveable { mutableIntStateOf(-1) }
    var verManual by rememberSaveable { mutableStateOf(false) }

    // The manual dialog is placed before the early return, so it can still show after cerrar has
    // set vista to true.
    if (verManual) {
        Dialog(
            onDismissRequest = { verManual = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            GuiaScreen(onBack = { verManual = false })
        }
    }
    // Nothing else is composed when the guide is disabled by the caller or the preference, or has
    // already been closed.
    if (!habilitado || !estado.mostrarAlInicio || vista) return

    val total = ManualContenido.temas.size
    val actual = if (indice >= 0) indice else ManualContenido.indice(estado.proximoTema)
    val tema = ManualContenido.temas[actual]
    // Records the topic on screen, which may differ from proximoTema after navigating, and hides
    // the dialog. It is shared by dismiss, the close icon and the manual link.
    val cerrar = {
        pref.visitar(tema.id)
        vista = true
    }
    AlertDialog(
        onDismissRequest = cerrar,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tema.titulo, modifier = Modifier.weight(1f))
                IconButton(onClick = cerrar, content = iconoCerrarGuia)
            }
        },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    tema.camino,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(8.dp))
                PasosTema(tema)
                Spacer(Modifier.height(8.dp))
                TextButton(
                    onClick = {
                        cerrar()
                        verManual = true
                    },
                    content = etiquetaVerManual,
                )
                // Turns the preference off and hides the dialog without calling visitar.
                TextButton(onClick = {
                    pref.mostrarAlInicio(false)
                    vista = true
                }) { Text("No volver a mostrar al inicio") }
            }
        },
        confirmButton = {
            TextButton(onClick = { indice = (actual + 1) % total }) { Text("Siguiente") }
        },
        dismissButton = {
            TextButton(onClick = { indice = (actual - 1 + total) % total }, content = etiquetaAnterior)
        },
    )
}
