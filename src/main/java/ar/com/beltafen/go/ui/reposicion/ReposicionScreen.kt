/*
 * Draws the restocking screen. ReposicionScreen collects the state of a ReposicionViewModel and
 * shows one of three things at the top: a barcode scanner, a tile that resumes scanning, or a
 * manual search box with its suggestions. Below that sit a scrollable sheet of scanned articles
 * and a fixed bottom bar. Every user action is forwarded to a view-model method; the screen itself
 * only keeps which row's dialog is open and two flags for the clear and apply confirmations. Each
 * article is drawn by RenglonReposicion, which keeps its own price text, while HojaRenglon edits
 * stock mode, quantity, cost, margin and price, recalculating price and margin from each other
 * before handing all five values back.
 */
package ar.com.beltafen.go.ui.reposicion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.ReposicionFila
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.ModoStock
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.CampoImporte
import ar.com.beltafen.go.ui.comun.DialogoConfirmacion
import ar.com.beltafen.go.ui.comun.EscanerCodigo
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.theme.verdeOk

/** Alto del recuadro vivo de la cámara dentro de la pantalla. */
private val ALTO_CAMARA = 130.dp

/** Reposición de mercadería. "Aplicar" es lo único que toca existencias y precios. */
@Composable
fun ReposicionScreen(onAtras: () -> Unit) {
    // The context is only used to reach the container through getContenedor, which the view-model
    // factory below needs.
    val context = LocalContext.current
    val contenedor = context.getContenedor()
    // viewModel keeps one instance per owner across recompositions and configuration changes, so
    // the initializer only runs when no instance exists yet; later compositions reuse that
    // instance.
    val vm: ReposicionViewModel = viewModel(
        factory = viewModelFactory { initializer { ReposicionViewModel(contenedor) } },
    )
    // State is collected only while the lifecycle is at least STARTED, and every field read below
    // (filas, texto, camaraActiva and the rest) recomposes the screen when it changes.
    val estado by vm.estado.collectAsStateWithLifecycle()
    // Remembered so the same snackbar host survives recompositions; it is handed to
    // PantallaBeltafen and also used by the message effect below.
    val snackbar = remember { SnackbarHostState() }
    val haptico = LocalHapticFeedback.current
    // The list state is hoisted here instead of inside ListaPlanilla, so both places that draw the
    // sheet share one scroll position and the new-article effect can scroll it back to the top.
    val lista = rememberLazyListState()

    // Holds the articuloId of the row whose dialog is open, or null when none is; while it is set
    // the camera preview is not shown and HojaRenglon is drawn over the screen.
    var perfilAEditar by remember { mutableStateOf<Long?>(null) }
    // Both confirmation flags are plain remember state, so an open confirmation lasts only as long
    // as this composition.
    var confirmarVaciar by remember { mutableStateOf(false) }
    var confirmarAplicar by remember { mutableStateOf(false) }

    // Mensajes del VM (errores de carga, la lista vaciada).
    LaunchedEffect(estado.mensaje) {
        // The effect is keyed on the message, so it restarts on each new text, and a null message
        // ends it at once. showSnackbar suspends until the snackbar is gone, and only then does
        // mensajeVisto tell the view model the message was shown.
        val mensaje = estado.mensaje ?: return@LaunchedEffect
        snackbar.showSnackbar(mensaje)
        vm.mensajeVisto()
    }

    // Cada artículo nuevo arriba: vibración + volver al tope para que se vea.
    LaunchedEffect(estado.agregados) {
        // Keyed on agregados, so each change runs the effect again, and the check keeps a value of
        // zero from vibrating or scrolling. Example: agregados going from 2 to 3 vibrates once and
        // scrolls to item 0.
        if (estado.agregados > 0) {
            haptico.performHapticFeedback(HapticFeedbackType.LongPress)
            lista.animateScrollToItem(0)
        }
    }

    // La cámara vive mientras no hay nada encima (búsqueda manual u hoja de un renglón).
    val mostrarCamara = estado.camaraActiva && !estado.mostrarBuscador && perfilAEditar == null

    // When hayAlgo is true the subtitle counts the rows in filas through Formatos.plural, choosing
    // the singular text for one row and the plural text otherwise; when it is false a fixed hint
    // is shown.
    val subtitulo = if (estado.hayAlgo) {
        Formatos.plural(estado.filas.size, "artículo en la lista", "artículos en la lista")
    } else {
        "Stock y precios con el lector"
    }

    // The frame receives the title, subtitle, top-bar actions and snackbar host; its content
    // lambda gets the padding that the Column below applies.
    PantallaBeltafen(
        titulo = "Reposición",
        subtitulo = subtitulo,
        onAtras = onAtras,
        acciones = {
            IconButton(onClick = vm::abrirBuscador) {
                // Opening the search hides the camera preview, because the else branch that draws
                // the camera area only runs while mostrarBuscador is false.
                Icon(Icons.Default.Search, contentDescription = "Buscar un artículo")
            }
            IconButton(onClick = vm::alternarCamara) {
                // The same icon toggles both ways; with the camera off it is drawn at 45% of the
                // current content color's opacity, and its description switches to the turn-on
                // text.
                Icon(
                    Icons.Default.PhotoCamera,
                    contentDescription = if (estado.camaraActiva) "Apagar la cámara" else "Encender la cámara",
                    tint = LocalContentColor.current.copy(alpha = if (estado.camaraActiva) 1f else 0.45f),
                )
            }
            if (estado.hayAlgo) {
                // The clear action appears only while hayAlgo is true, and it does not clear by
                // itself: it raises confirmarVaciar so the dialog below asks first.
                IconButton(onClick = { confirmarVaciar = true }) {
                    Icon(Icons.Default.DeleteSweep, contentDescription = "Vaciar la lista")
                }
            }
        },
        snackbarHostState = snackbar,
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // Búsqueda manual: ocupa el lugar de la cámara.
            if (estado.mostrarBuscador) {
                // Both the keyboard's search key and the close button call cerrarBuscador, so
                // confirming a search only closes it; articles are added by choosing from the
                // suggestion list.
                BuscadorManual(
                    texto = estado.texto,
                    onTexto = OnTextoReference(vm),
                    onConfirmar = vm::cerrarBuscador,
                    onCerrar = vm::cerrarBuscador,
                )
                // The area under the search box picks one of four views in this order: suggestions
                // if there are any, the sheet while the text is blank, a searching message while
                // buscando is true, and otherwise an empty result. Example: the text "tornillo"
                // with no suggestions and buscando false shows "Sin resultados" with the trimmed
                // text quoted.
                if (estado.sugerencias.isNotEmpty()) {
                    // Choosing a suggestion reaches the view model through AgregarReference;
                    // weight(1f) makes each branch fill the space between the search box and the
                    // bottom bar.
                    ListaSugerencias(
                        sugerencias = estado.sugerencias,
                        onElegir = AgregarReference(vm),
                        modifier = Modifier.weight(1f),
                    )
                } else if (estado.texto.isBlank()) {
                    // Sin texto todavía: se sigue viendo la planilla.
                    ListaPlanilla(
                        estado = estado,
                        lista = lista,
                        vm = vm,
                        onEditar = { perfilAEditar = it },
                        modifier = Modifier.weight(1f),
                    )
                } else if (estado.buscando) {
                    // While a search is in flight, plain centered text is shown rather than
                    // EstadoVacio.
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        Text("Buscando…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium)
                    }
                } else {
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        EstadoVacio(titulo = "Sin resultados",
                            detalle = "No hay ningún artículo que coincida con «${estado.texto.trim()}».",
                            icono = Icons.Default.SearchOff)
                    }
                }
            } else {
                // In this branch the search is already closed, so mostrarCamara depends on
                // camaraActiva and on no row dialog being open. Example: with the camera on and a
                // row dialog open, the paused tile is drawn instead of the preview.
                if (mostrarCamara) {
                    // Cámara: recuadro vivo fijo arriba, la planilla crece debajo y se scrollea.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                            .height(ALTO_CAMARA)
                            .clip(RoundedCornerShape(16.dp)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The scanner fills a box fixed at ALTO_CAMARA tall with rounded corners,
                        // so the sheet below keeps the rest of the height. It runs with continuo
                        // set to true, and its read callback is built from the view model.
                        EscanerCodigo(
                            modifier = Modifier.fillMaxSize(),
                            continuo = true,
                            onCodigo = OnCodigoLeidoReference(vm),
                            ayuda = "Pasá los códigos de lo que estás reponiendo",
                        )
                    }
                } else {
                    // Cámara apagada: un recuadro que al tocarlo la vuelve a encender.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                            .clickable { vm.alternarCamara() },
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    ) {
                        // The whole Surface around this row is clickable and calls alternarCamara,
                        // the same toggle as the top-bar icon, so tapping anywhere on the tile
                        // turns the camera back on.
                        Row(
                            Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon is decorative and has no content description; the two texts
                            // beside it carry the meaning.
                            Icon(Icons.Default.PhotoCamera, null,
                                tint = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.width(10.dp))
                            // weight(1f) lets the texts take the width left after the icon and the
                            // 10dp spacer.
                            Column(Modifier.weight(1f)) {
                                Text("Escaneo pausado",
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.bodyMedium)
                                Text("Tocá para volver a pasar la cámara",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }

                // La planilla, siempre debajo del recuadro.
                ListaPlanilla(
                    estado = estado,
                    lista = lista,
                    vm = vm,
                    onEditar = { perfilAEditar = it },
                    modifier = Modifier.weight(1f),
                )
            }
            // La barra inferior fija: el contador y el APLICAR, siempre a mano.
            BarraAplicar(
                articulos = estado.filas.size,
                conCambios = estado.conCambios,
                aplicando = estado.aplicando,
                habilitado = estado.sePuedeAplicar,
                compacta = estado.mostrarBuscador,
                onAplicar = { confirmarAplicar = true },
            )
        }
    }

    // Hoja del renglón elegido; si el artículo ya no está en la lista, se cierra.
    perfilAEditar?.let { idArticulo ->
        val fila = estado.filas.firstOrNull { it.item.articuloId == idArticulo }
        // The row is looked up by articuloId in the current filas. If no row has that id any more,
        // clearing perfilAEditar during composition triggers another pass that no longer draws the
        // dialog.
        if (fila == null) {
            perfilAEditar = null
        } else {
            // Saving and removing both forward to the view model first and then close the dialog
            // by clearing perfilAEditar. Apart from the row disappearing, these are the only ways
            // the dialog closes.
            HojaRenglon(
                fila,
                { modo, cantidad, costoCent, margen, precioCent ->
                    vm.guardarRenglon(idArticulo, modo, cantidad, costoCent, margen, precioCent)
                    perfilAEditar = null
                },
                {
                    vm.quitar(idArticulo)
                    perfilAEditar = null
                },
            )
        }
    }

    // Drawn after the scaffold so the dialog sits above it; confirming lowers the flag before
    // calling vaciar, and cancelling only lowers it.
    if (confirmarVaciar) {
        DialogoConfirmacion(
            titulo = "Vaciar la lista",
            mensaje = "Se van a sacar ${Formatos.plural(estado.filas.size, "artículo", "artículos")} " +
                "de la lista sin aplicar ningún cambio. El stock y los precios quedan como están.",
            textoConfirmar = "Vaciar",
            destructivo = true,
            onConfirmar = { confirmarVaciar = false; vm.vaciar() },
            onCancelar = { confirmarVaciar = false },
        )
    }

    if (confirmarAplicar) {
        // Unchanged rows are derived as the total minus conCambios. Example: 5 rows with 3 changed
        // give sinCambios = 2, so the message adds "Los otros 2 quedan como están."; with all 5
        // changed that sentence is left out.
        val sinCambios = estado.filas.size - estado.conCambios
        // The message is built in three parts: the count of articles to update, the optional
        // sentence about untouched ones, and the closing note that the list is emptied afterwards.
        DialogoConfirmacion(
            titulo = "Aplicar los cambios",
            mensaje = buildString {
                append("Se van a actualizar ")
                append(Formatos.plural(estado.conCambios, "artículo", "artículos"))
                append(". ")
                if (sinCambios > 0) append("Los otros $sinCambios quedan como están. ")
                append("Después la lista se vacía.")
            },
            textoConfirmar = "Aplicar",
            onConfirmar = { confirmarAplicar = false; vm.aplicar() },
            onCancelar = { confirmarAplicar = false },
        )
    }
}

/** Vacía con mensaje útil (según haya una carga en curso u otra cosa) o la planilla de renglones. */
@Composable
private fun ListaPlanilla(
    estado: EstadoReposicion,
    lista: LazyListState,
    vm: ReposicionViewModel,
    onEditar: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty filas shows EstadoVacio instead of the list, and its title depends on cargando, so
    // a loading text replaces the prompt to start scanning while cargando is true.
    if (estado.filas.isEmpty()) {
        Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            EstadoVacio(
                titulo = if (estado.cargando) "Buscando la lista…" else "Empezá a pasar códigos",
                detalle = "Cada artículo que escanees se queda acá esperando que le anotes el stock " +
                    "que entró y el precio nuevo. Nada se toca hasta que apliques.",
                icono = Icons.Default.Inventory2,
            )
        }
    } else {
        // contentPadding leaves 14dp below the last card and spacedBy puts 8dp between cards.
        LazyColumn(
            modifier = modifier.fillMaxWidth(),
            state = lista,
            contentPadding = PaddingValues(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are keyed by each row's articuloId as text. When a new article is inserted at
            // the top, each existing card keeps its own composition state, such as the price text
            // in RenglonReposicion, instead of passing it to a neighbour.
            items(estado.filas.size, key = ListaPlanillaKey({ it.item.articuloId.toString() }, estado.filas)) { i ->
                ListaPlanillaItemContent(estado.filas, vm, onEditar)(this, i)
            }
        }
    }
}

/** Un artículo en la planilla: lo que ya había arriba (descripción, código y stock actual) y las
 * anotaciones abajo (lo que entra y el precio nuevo). El texto del precio es estado local del
 * renglón: un campo de pesos re-formateado en cada tecla no deja borrar bien.
 */
@Composable
internal fun RenglonReposicion(
    fila: ReposicionFila,
    onSumar: () -> Unit,
    onRestar: () -> Unit,
    onQuitar: () -> Unit,
    onPrecio: (Long) -> Unit,
    onEditar: () -> Unit,
) {
    // The card reads the pending change from fila.item (mode, quantity, whether prices are
    // touched) and the before and after values from fila itself.
    val item = fila.item
    // Texto local del precio, clavado al artículo (si cambia la clave se resetea al valor
    // actual).
    var textoPrecio by remember(item.articuloId) {
        // Keyed on articuloId, so the text is rebuilt from precioResultanteCent only when the card
        // shows a different article; recompositions for the same article keep what was typed.
        mutableStateOf(Formatos.importe(fila.precioResultanteCent))
    }
    // Si el precio cambia desde afuera (la hoja del renglón), el texto lo toma; lo que se está
    // tecleando y ya coincide con el valor no se re-formatea.
    LaunchedEffect(fila.precioResultanteCent) {
        // Runs on each change of the resulting price. The text is replaced only when it does not
        // parse to the same cents, so a draft that already means that value keeps its typed form,
        // while a price set from HojaRenglon overwrites the field.
        if (Dinero.parsearO(textoPrecio) != fila.precioResultanteCent) {
            textoPrecio = Formatos.importe(fila.precioResultanteCent)
        }
    }

    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(start = 14.dp, top = 10.dp, end = 6.dp, bottom = 10.dp)) {
            // 1) Lo que ya había, solo lectura. Tocarlo abre la hoja del renglón.
            Row {
                Column(
                    Modifier
                        .weight(1f)
                        .clickable(onClick = onEditar),
                ) {
                    // Long descriptions are cut to two lines with an ellipsis.
                    Text(fila.descripcion, maxLines = 2, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall)
                    // This line shows the code and the current stock, before any change from this
                    // list.
                    Text("${fila.codigo} · Stock ${Formatos.cantidad(fila.stockActual)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                }
                // Removal goes straight through onQuitar without a confirmation, unlike clearing
                // the whole list.
                IconButton(onClick = onQuitar) {
                    Icon(Icons.Default.Delete, contentDescription = "Quitar de la lista",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }

            Spacer(Modifier.height(8.dp))

            // 2) Lo que entra y el precio nuevo — las dos anotaciones.
            Row {
                // The left column holds the stock control, and its content depends on the stock
                // mode of the pending change.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Sin modo de stock todavía: un botón que abre la hoja del renglón.
                    if (item.modo == ModoStock.NINGUNO) {
                        // With mode NINGUNO there is no quantity to step, so the "+1" pill only
                        // opens the row dialog through onEditar, where a mode can be chosen.
                        Surface(
                            shape = RoundedCornerShape(24.dp),
                            color = MaterialTheme.colorScheme.surfaceContainerHighest,
                            modifier = Modifier.clickable(onClick = onEditar),
                        ) {
                            Text(
                                "+1",
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.padding(horizontal = 22.dp, vertical = 6.dp),
                            )
                        }
                    } else {
                        // With a mode set, the pill steps the quantity through onRestar and
                        // onSumar, leaving the caller to decide how the step is applied.
                        Surface(
                            shape = RoundedCornerShape(24.dp),
                            color = MaterialTheme.colorScheme.surfaceContainerHighest,
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                IconButton(onClick = onRestar) {
                                    Text("−",
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.titleMedium,
                                        color = MaterialTheme.colorScheme.primary)
                                }
                                // The sign shows the mode: SUMAR puts "+" before the formatted
                                // quantity, and any other mode reaching this branch puts "=".
                                // Example: a quantity of 3 in SUMAR reads as + followed by the
                                // formatted 3.
                                Text(
                                    "${if (item.modo == ModoStock.SUMAR) "+" else "="}" +
                                        Formatos.cantidad(item.cantidad),
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                IconButton(onClick = onSumar) {
                                    Text("+",
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.titleMedium,
                                        color = MaterialTheme.colorScheme.primary)
                                }
                            }
                        }
                        // El stock que queda después de aplicar: en rojo si baja.
                        val queda = fila.stockResultante
                        // stockResultante is compared with the current stock: equal or higher is
                        // shown in verdeOk, lower in the error color. Example: a current stock of
                        // 10 with a result of 6 shows red, and with a result of 13 shows green.
                        Text(
                            "Queda en ${Formatos.cantidad(queda)}",
                            color = if (queda >= fila.stockActual) verdeOk
                            else MaterialTheme.colorScheme.error,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }

                Spacer(Modifier.width(10.dp))
                // The price column takes the width left after the stock control and the 10dp
                // spacer.
                Column(Modifier.weight(1f)) {
                    // The field always shows the local textoPrecio. Example: clearing the field
                    // keeps the empty text locally, and the view model keeps the last price that
                    // was readable.
                    CampoImporte(
                        valor = textoPrecio,
                        onValorCambio = { nuevo ->
                            textoPrecio = nuevo
                            // Solo los valores que se pueden leer suben al VM; los borradores a
                            // medio escribir quedan en el campo.
                            if (Dinero.parsearDecimal(nuevo) != null) onPrecio(Dinero.parsearO(nuevo))
                        },
                        etiqueta = "Precio",
                        prefijo = "\$",
                    )
                    // El precio de antes y el margen que resulta, si el artículo toca precios.
                    if (item.tocaPrecios) {
                        // Only for articles where tocaPrecios is true, this shows the previous
                        // price and the margin that the new price gives, both taken from fila.
                        Text(
                            "Antes ${Formatos.moneda(fila.precioActualCent)} · margen " +
                                Formatos.porcentaje(fila.margenResultante),
                            color = MaterialTheme.colorScheme.primary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
    }
}

/** La barra inferior fija: el contador y el APLICAR, siempre a mano. Compacta (durante la
 * búsqueda) muestra solo el botón.
 */
@Composable
private fun BarraAplicar(
    articulos: Int,
    conCambios: Int,
    aplicando: Boolean,
    habilitado: Boolean,
    compacta: Boolean,
    onAplicar: () -> Unit,
) {
    // Tonal and shadow elevation set the bar apart from the list scrolling above it.
    Surface(
        tonalElevation = 3.dp,
        shadowElevation = 10.dp,
    ) {
        // navigationBarsPadding keeps the button above the system navigation bar, and imePadding
        // lifts the whole bar above the keyboard while it is open.
        Column(Modifier.navigationBarsPadding().imePadding()
            .padding(horizontal = 14.dp, vertical = 10.dp)) {
            if (!compacta) {
                // Con el teclado arriba (búsqueda) la barra se achica a solo el botón.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // On the left is the total number of articles; on the right is how many have
                    // changes, shown in the primary color only when at least one does.
                    Text(
                        Formatos.plural(articulos, "artículo", "artículos"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        Formatos.plural(conCambios, "con cambios", "con cambios"),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall,
                        color = if (conCambios > 0) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.height(8.dp))
            }
            // The label switches to "Aplicando…" while aplicando is true, and whether the button
            // can be pressed comes only from habilitado. Pressing it calls onAplicar, which in
            // this screen only opens the confirmation.
            BotonGrande(
                texto = if (aplicando) "Aplicando…" else "APLICAR LOS CAMBIOS",
                onClick = onAplicar,
                enabled = habilitado,
                icono = Icons.Default.Inventory2,
            )
        }
    }
}

/** Buscador manual para cargar un artículo sin escanearlo. Ocupa el lugar de la cámara y toma
 * el foco al aparecer.
 */
@Composable
private fun BuscadorManual(
    texto: String,
    onTexto: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
) {
    // Remembered so the same requester stays attached to the text field across recompositions.
    val foco = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once when the search box enters composition, after the
    // field has been attached to the requester. Each time the search reopens, the box enters
    // composition again and asks for focus again.
    LaunchedEffect(Unit) { foco.requestFocus() }

    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 8.dp, end = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // singleLine together with ImeAction.Search gives the keyboard a search key, which calls
        // onConfirmar.
        OutlinedTextField(
            value = texto,
            onValueChange = onTexto,
            modifier = Modifier.weight(1f).focusRequester(foco),
            placeholder = { Text("Nombre o código del artículo") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onConfirmar() }),
            trailingIcon = {
                if (texto.isNotEmpty()) {
                    // Clearing sends an empty string through onTexto, the same path as typing, and
                    // the clear icon is only drawn while there is text.
                    IconButton(onClick = { onTexto("") }) {
                        Icon(Icons.Default.Close, contentDescription = "Limpiar")
                    }
                }
            },
        )
        // The keyboard icon closes the search, and with it gone the camera area returns.
        IconButton(onClick = onCerrar) {
            Icon(Icons.Default.Keyboard, contentDescription = "Cerrar búsqueda")
        }
    }
}

/** Sugerencias del buscador manual. Tocar una la elige. */
@Composable
private fun ListaSugerencias(
    sugerencias: List<Articulo>,
    onElegir: (Articulo) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bottom padding keeps the last suggestion clear of the bottom bar.
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 12.dp),
    ) {
        // Suggestions are keyed by article id, so each entry keeps its own item while the list
        // changes as the user types.
        items(sugerencias.size, key = ListaSugerenciasKey({ it.id }, sugerencias)) { i ->
            ListaSugerenciasItem(sugerencias, onElegir)(this, i)
        }
    }
}

/**
 * Hoja de un renglón: cómo entra el stock (sumar, dejar en un número o no tocarlo) y los
 * precios nuevos. Costo, margen y precio se recalculan entre sí como en la ficha del artículo.
 */
@Composable
private fun HojaRenglon(
    fila: ReposicionFila,
    onGuardar: (modo: ModoStock, cantidad: Double, costoCent: Long, margen: Double, precioCent: Long) -> Unit,
    onQuitar: () -> Unit,
) {
    // Every field is a text state keyed on articuloId, so opening the dialog for another article
    // starts from that article's values. Nothing reaches the view model until Guardar is pressed.
    val item = fila.item
    var modo by remember(item.articuloId) { mutableStateOf(item.modo) }
    var cantidad by remember(item.articuloId) { mutableStateOf(Formatos.cantidad(item.cantidad)) }
    var costo by remember(item.articuloId) { mutableStateOf(Formatos.importe(fila.costoResultanteCent)) }
    // The margin starts from margenResultante, converted with Dinero.deDouble and shown with the
    // same formatter used for amounts.
    var margen by remember(item.articuloId) { mutableStateOf(Formatos.importe(Dinero.deDouble(fila.margenResultante))) }
    var precio by remember(item.articuloId) { mutableStateOf(Formatos.importe(fila.precioResultanteCent)) }
    // Parses decimal text into a Double, falling back to 0.0 when the text cannot be read; it is
    // used for both the margin and the quantity. Example: a blank margin field counts as 0.0.
    fun porcentaje(texto: String) = Dinero.parsearDecimal(texto)?.toDouble() ?: 0.0

    // onDismissRequest does nothing, so tapping outside or pressing back leaves the dialog open.
    AlertDialog(
        onDismissRequest = { },
        title = { Text(fila.descripcion) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The read-only header repeats the code and current stock so they stay visible
                // while editing.
                Text(
                    "${fila.codigo} · Stock ${Formatos.cantidad(fila.stockActual)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // One chip is shown per ModoStock entry, in declaration order and labelled with
                // its etiqueta; selecting a chip only changes local state.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    ModoStock.entries.forEach { m ->
                        FilterChip(selected = modo == m, onClick = { modo = m }, label = { Text(m.etiqueta) })
                    }
                }
                // The quantity field is hidden for NINGUNO, and its label depends on the mode: the
                // amount coming in for SUMAR, the final stock otherwise. Even when hidden, the
                // quantity text is still parsed and passed on save.
                if (modo != ModoStock.NINGUNO) {
                    CampoImporte(
                        valor = cantidad,
                        onValorCambio = { cantidad = it },
                        etiqueta = if (modo == ModoStock.SUMAR) "Cantidad que entra" else "Stock que queda",
                    )
                }
                // Editing the cost recalculates the price from the new cost and the current margin
                // text, leaving the margin as it is.
                CampoImporte(
                    valor = costo,
                    onValorCambio = { nuevo ->
                        costo = nuevo
                        precio = Formatos.importe(Dinero.precioDesdeCostoYMargen(Dinero.parsearO(nuevo), porcentaje(margen)))
                    },
                    etiqueta = "Costo",
                    prefijo = "\$",
                )
                // Editing the margin recalculates the price from the current cost and the new
                // margin; none of the fields ever recalculates the cost.
                CampoImporte(
                    valor = margen,
                    onValorCambio = { nuevo ->
                        margen = nuevo
                        precio = Formatos.importe(Dinero.precioDesdeCostoYMargen(Dinero.parsearO(costo), porcentaje(nuevo)))
                    },
                    etiqueta = "Margen %",
                )
                // Editing the price updates the margin from the cost and the new price only when
                // the cost parses above zero; with a zero or unreadable cost, the margin text
                // stays as it was.
                CampoImporte(
                    valor = precio,
                    onValorCambio = { nuevo ->
                        precio = nuevo
                        val c = Dinero.parsearO(costo)
                        if (c > 0) margen = Formatos.importe(Dinero.deDouble(Dinero.margenDesdeCostoYPrecio(c, Dinero.parsearO(nuevo))))
                    },
                    etiqueta = "Precio",
                    prefijo = "\$",
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onGuardar(
                    modo,
                    porcentaje(cantidad),
                    Dinero.parsearO(costo),
                    porcentaje(margen),
                    Dinero.parsearO(precio),
                )
            }) { Text("Guardar") }
        },
        dismissButton = { TextButton(onClick = onQuitar) { Text("Quitar de la lista") } },
    )
}
