/*
 * Lets the user change prices on many articles at once: choose which articles, choose the field,
 * the kind of change and a value, choose the rounding, preview the outcome and then apply it.
 * Everything on screen is read from a single state object collected from MasivaViewModel. Each
 * chip, text field and button only forwards the user's choice to a view-model method and redraws
 * when that state changes. The four numbered steps live in one LazyColumn. Applying needs a
 * preview first, then goes through a local confirmation flag and dialog before vm.aplicar() runs,
 * and state messages appear as snackbars that are then acknowledged.
 */
package ar.com.beltafen.go.ui.masiva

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.RedondeoPrecio
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.domain.CampoMasivo
import ar.com.beltafen.go.domain.ModoMasivo
import ar.com.beltafen.go.domain.VistaPreviaMasiva
import ar.com.beltafen.go.ui.comun.BarraBusqueda
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.CampoTexto
import ar.com.beltafen.go.ui.comun.ChipFiltro
import ar.com.beltafen.go.ui.comun.DialogoConfirmacion
import ar.com.beltafen.go.ui.comun.FilaDato
import ar.com.beltafen.go.ui.comun.PantallaBeltafen

private const val LIMITE_LISTA = 60

/**
 * "Cambiar precios": modificar muchos artículos a la vez según una regla (un porcentaje, puntos de
 * margen o un valor), ya sea sobre todos los que cumplen un filtro o sobre los que se marcan a mano.
 * Antes de aplicar se ve una vista previa y se pide confirmación.
 */
@Composable
fun MasivaScreen(onAtras: () -> Unit) {
    // The view model gets the container through a factory. viewModel() hands back the instance
    // already held by the owner, so the initializer only runs when there is none yet.
    val contenedor = getContenedor(LocalContext.current)
    val vm: MasivaViewModel = viewModel(factory = viewModelFactory {
        initializer { MasivaViewModel(contenedor) }
    })
    // Collection pauses while the lifecycle is below STARTED, so the screen only redraws from
    // state while it is visible.
    val estado by vm.estado.collectAsStateWithLifecycle()
    val hostSnack = remember { SnackbarHostState() }
    // Held with remember, not rememberSaveable, so an open confirmation dialog is not restored
    // after the activity is recreated.
    var confirmando by remember { mutableStateOf(false) }

    // The effect restarts whenever the message changes. showSnackbar suspends until the snackbar
    // goes away, so mensajeVisto() only runs afterwards. If a new message arrives first, the old
    // coroutine is cancelled and mensajeVisto() is not called for the old message. A null message
    // restarts the effect and does nothing.
    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            hostSnack.showSnackbar(it)
            vm.mensajeVisto()
        }
    }

    PantallaBeltafen(
        titulo = "Cambiar precios",
        subtitulo = "De a muchos artículos",
        onAtras = onAtras,
        snackbarHostState = hostSnack,
    ) { p ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(p).imePadding(),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { Titulo("1", "Qué artículos") }

            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per ModoSeleccion entry, and the chip equal to estado.seleccion is
                    // shown selected.
                    ModoSeleccion.entries.forEach { modo ->
                        ChipFiltro(modo.etiqueta, estado.seleccion == modo) { vm.onSeleccion(modo) }
                    }
                }
            }

            item {
                BarraBusqueda(
                    estado.texto,
                    MasivaOnTexto(vm),
                    "Buscar por nombre, código o marca",
                )
            }

            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        // The null rubro stands for no rubro filter, so this chip is selected
                        // exactly when estado.rubro is null.
                        ChipFiltro("Todos los rubros", estado.rubro == null) { vm.onRubro(null) }
                    }
                    // Keyed by rubro id so chips keep their identity when the list of rubros
                    // changes.
                    items(estado.rubros, key = { it.id }) { rubro ->
                        ChipFiltro(rubro.nombre, estado.rubro == rubro) { vm.onRubro(rubro) }
                    }
                }
            }

            item { Resumen(estado) }

            item {
                ListaArticulos(
                    estado = estado,
                    onAlternar = MasivaAlternarElegido(vm),
                    onElegirLista = MasivaElegirLosDeLaLista(vm),
                    onLimpiar = MasivaLimpiarElegidos(vm),
                )
            }

            item { Titulo("2", "Qué cambio") }

            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(CampoMasivo.entries) { campo ->
                        ChipFiltro(campo.etiqueta, estado.campo == campo) { vm.onCampo(campo) }
                    }
                }
            }

            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only the modes listed in estado.modosPosibles are offered, not every
                    // ModoMasivo entry.
                    items(estado.modosPosibles) { modo ->
                        ChipFiltro(modo.etiqueta, estado.modo == modo) { vm.onModo(modo) }
                    }
                }
            }

            item {
                // This when is used as an expression with no else, so a new ModoMasivo entry will
                // not compile until it gets a label here. For example, ESTABLECER shows "%" only
                // when the field is MARGEN, and no suffix for any other field.
                val (rotulo, sufijo) = when (estado.modo) {
                    ModoMasivo.AUMENTAR, ModoMasivo.DISMINUIR -> "Porcentaje" to "%"
                    ModoMasivo.SUMAR_PUNTOS, ModoMasivo.RESTAR_PUNTOS -> "Puntos de margen" to "%"
                    ModoMasivo.ESTABLECER ->
                        "Valor" to if (estado.campo == CampoMasivo.MARGEN) "%" else null
                }
                CampoTexto(
                    valor = estado.valor,
                    onValorCambio = MasivaOnValor(vm),
                    etiqueta = rotulo,
                    teclado = KeyboardType.Decimal,
                    sufijo = sufijo,
                )
            }

            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    ),
                ) {
                    // The explanation text is built in the state, and the confirmation dialog
                    // reuses the same text.
                    Text(
                        estado.explicacion,
                        modifier = Modifier.padding(14.dp),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            item { Titulo("3", "Redondear") }

            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(RedondeoPrecio.entries) { redondeo ->
                        ChipFiltro(redondeo.etiqueta, estado.redondeo == redondeo) {
                            vm.onRedondeo(redondeo)
                        }
                    }
                }
            }

            item { Titulo("4", "Revisar y aplicar") }

            // Vista previa: lo que va a quedar en cada línea, antes de tocar nada.
            item {
                // The preview button is enabled only when estado.sePuedePrevisualizar is true. Its
                // click only asks the view model to compute the preview.
                BotonGrande(
                    "VER QUÉ VA A PASAR",
                    enabled = estado.sePuedePrevisualizar,
                ) { vm.previsualizar() }
            }

            // The hint appears only while a preview is not possible and no work is running. Its
            // wording depends on the selection mode: in manual mode it asks for at least one
            // marked article, otherwise it says the filter reaches none.
            if (!estado.sePuedePrevisualizar && !estado.trabajando) {
                item {
                    Text(
                        if (estado.seleccion == ModoSeleccion.MANUAL) {
                            "Marcá al menos un artículo de la lista."
                        } else {
                            "El filtro no alcanza a ningún artículo."
                        },
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // The preview card and the apply button exist only while estado.vistaPrevia is
            // non-null, which is why applying needs a preview first.
            estado.vistaPrevia?.let { previa ->
                item { VistaPrevia(previa) }

                item {
                    // While estado.trabajando is true the label becomes "Aplicando…" and the
                    // button is disabled. Otherwise the label counts previa.afectados. A click
                    // only opens the confirmation dialog.
                    BotonGrande(
                        if (estado.trabajando) "Aplicando…" else "APLICAR A ${
                            Formatos.plural(previa.afectados, "ARTÍCULO", "ARTÍCULOS")
                        }",
                        color = MaterialTheme.colorScheme.secondary,
                        enabled = !estado.trabajando,
                    ) { confirmando = true }
                }
            }

            item { Spacer(Modifier.height(24.dp)) }
        }
    }

    // Composed after PantallaBeltafen so the dialog is drawn over the screen. The count falls back
    // to 0 when vistaPrevia is null at that moment.
    if (confirmando) {
        DialogoConfirmacion(
            "Confirmar el cambio de precios",
            "${estado.explicacion}\n\nSe van a cambiar ${
                Formatos.plural(estado.vistaPrevia?.afectados ?: 0, "artículo", "artículos")
            }. Esto no se puede deshacer automáticamente: " +
                "si querés, hacé antes una copia de seguridad desde Configuración.",
            "Aplicar",
            true,
            {
                // The flag is cleared before vm.aplicar() so the dialog leaves the screen as the
                // work starts.
                confirmando = false
                vm.aplicar()
            },
            { confirmando = false },
        )
    }
}

/**
 * Step header: the step number in primary color, centered in a 24dp box, then the title. It is
 * internal, so other screens in the module can reuse it.
 */
@Composable
internal fun Titulo(numero: String, texto: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                numero,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // Horizontal padding of 3dp on an empty Spacer leaves a 6dp gap, 3dp on each side.
        Spacer(Modifier.padding(horizontal = 3.dp))
        Text(texto, style = MaterialTheme.typography.titleMedium)
    }
}

/** Cuántos se tocan en este momento y de dónde sale esa cuenta: el modo manual muestra una cosa
 *  y el automático otra. */
@Composable
private fun Resumen(estado: EstadoMasiva) {
    // The card color and icon follow estado.aAfectar, not the mode. At least one article gives the
    // Check icon on primaryContainer, and zero gives Warning on a neutral surface.
    val manual = estado.seleccion == ModoSeleccion.MANUAL
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (estado.aAfectar > 0) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surfaceContainerHigh,
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                if (estado.aAfectar > 0) Icons.Default.Check else Icons.Default.Warning,
                contentDescription = null,
            )
            // The 5dp horizontal padding on the Spacer gives a 10dp gap between icon and text.
            Spacer(Modifier.padding(horizontal = 5.dp))
            Column {
                // In manual mode the count is the marked articles. Otherwise it is
                // estado.alcanzados, because the automatic mode acts on every match, including
                // those beyond the visible list.
                Text(
                    if (manual) {
                        "Marcaste ${Formatos.plural(estado.elegidos.size, "artículo", "artículos")}"
                    } else {
                        "Se van a tocar ${Formatos.plural(estado.alcanzados, "artículo", "artículos")}"
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    if (manual) "Sólo se cambian los que tengan tilde."
                    else "Todos los que da la búsqueda, también los que no entran en la lista.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** La lista de lo que dio la búsqueda; en modo manual, con casilleros para marcar y desmarcar. */
@Composable
private fun ListaArticulos(
    estado: EstadoMasiva,
    onAlternar: (Articulo) -> Unit,
    onElegirLista: () -> Unit,
    onLimpiar: () -> Unit,
) {
    val manual = estado.seleccion == ModoSeleccion.MANUAL
    // The set of chosen ids used below to decide, row by row, whether each checkbox is checked.
    val elegidos = estado.idsElegidos

    Card(modifier = Modifier.fillMaxWidth()) {
        Column {
            if (manual) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 14.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Elegidos: ${estado.elegidos.size}",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // "Marcar la lista" needs at least one found row, and "Limpiar" needs at least
                    // one chosen article.
                    TextButton(onElegirLista, enabled = estado.encontrados.isNotEmpty()) {
                        Text("Marcar la lista")
                    }
                    TextButton(onLimpiar, enabled = estado.elegidos.isNotEmpty()) {
                        Text("Limpiar")
                    }
                }
                HorizontalDivider()
            }

            // The progress bar sits above the rows and does not hide them, so the previous results
            // stay visible while a search runs.
            if (estado.buscando) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // This message also shows during a search whenever encontrados is empty at that
            // moment.
            if (estado.encontrados.isEmpty()) {
                Text(
                    "No hay artículos que coincidan con la búsqueda.",
                    modifier = Modifier.padding(14.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Altura acotada y scroll propio: adentro de una sola LazyColumn, ésta la pediría
                // infinita y crashearía.
                LazyColumn(modifier = Modifier.heightIn(max = 280.dp)) {
                    // Rows are keyed by article id so they keep their identity while the list
                    // changes. LazyColumn rejects duplicate keys, so each id must appear only once
                    // in encontrados.
                    items(estado.encontrados, key = { it.articulo.id }) { enc ->
                        FilaArticulo(
                            articulo = enc.articulo,
                            rubro = enc.rubroNombre,
                            conCasillero = manual,
                            marcado = enc.articulo.id in elegidos,
                            onClick = { onAlternar(enc.articulo) },
                        )
                        HorizontalDivider()
                    }
                }
                // The footnote appears only when the matches outnumber the rows shown. For
                // example, alcanzados 150 with 60 rows listed reads "primeros 60 de 150".
                if (estado.alcanzados > estado.encontrados.size) {
                    Text(
                        "Se muestran los primeros ${estado.encontrados.size} de ${estado.alcanzados}." +
                            " Afiná la búsqueda para ver el resto.",
                        modifier = Modifier.padding(14.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/** Una fila de artículo. Con casillero, la fila entera es clickeable y el casillero llama al
 *  mismo [onClick]. */
@Composable
internal fun FilaArticulo(
    articulo: Articulo,
    rubro: String?,
    conCasillero: Boolean,
    marcado: Boolean,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the padded area is part of the touch target. Without a
    // checkbox the row is not clickable at all, so onClick is ignored outside manual mode. With a
    // checkbox the vertical padding drops to 0 and the checkbox sets the row height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .let { if (conCasillero) it.clickable(onClick = onClick) else it }
            .padding(
                start = if (conCasillero) 4.dp else 14.dp,
                end = 14.dp,
                top = if (conCasillero) 0.dp else 10.dp,
                bottom = if (conCasillero) 0.dp else 10.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (conCasillero) {
            // The checkbox ignores the new value it is given and calls the same onClick as the
            // row. Its checked state comes only from marcado, so it changes only after the caller
            // updates the chosen ids.
            Checkbox(
                checked = marcado,
                onCheckedChange = { onClick() },
            )
        }
        // weight(1f) gives this column all leftover width, which keeps the price at the right
        // edge. A long description is cut to two lines with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                articulo.descripcion,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                listOfNotNull(articulo.codigo, rubro).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The price comes from precioCent and goes through Formatos.moneda, as every amount on
        // this screen does.
        Text(
            Formatos.moneda(articulo.precioCent),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** La vista previa: cuántos van a cambiar y cómo quedan algunos artículos antes de confirmar. */
@Composable
private fun VistaPrevia(previa: VistaPreviaMasiva) {
    // A secondaryContainer background sets the preview apart from the neutral summary and
    // explanation cards.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
        ),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(
                "Se van a modificar ${Formatos.plural(previa.afectados, "artículo", "artículos")}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Text("Así quedan algunos:", style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.padding(vertical = 4.dp))
            // Each example shows its description and three before → after rows for cost, margin
            // and price. A divider follows every example, including the last one.
            previa.ejemplos.forEach { ej ->
                Text(
                    ej.descripcion,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                FilaDato("Costo", "${Formatos.moneda(ej.costoAnteriorCent)}  →  ${Formatos.moneda(ej.costoNuevoCent)}")
                FilaDato(
                    "Margen",
                    "${Formatos.porcentaje(ej.margenAnterior)}  →  ${Formatos.porcentaje(ej.margenNuevo)}",
                )
                FilaDato("Precio", "${Formatos.moneda(ej.precioAnteriorCent)}  →  ${Formatos.moneda(ej.precioNuevoCent)}", true)
                HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
            }
        }
    }
}
