/*
 * Shows the article list screen, whose state comes from a view model built with the app container
 * and reloaded when the screen enters composition. While that state says the scanner is open, only
 * the full-screen scanner is drawn. Otherwise the screen shows a search bar, a row of category
 * chips, an optional row of brand chips, and either an empty-state message or the article list.
 * Every user action is forwarded to the view model, and the screen redraws from the state it then
 * emits. The card content function at the end builds the body of one article row from an article
 * and its joined names.
 */
package ar.com.beltafen.go.ui.articulos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.ui.comun.BarraBusqueda
import ar.com.beltafen.go.ui.comun.ChipFiltro
import ar.com.beltafen.go.ui.comun.EscanerCodigo
import ar.com.beltafen.go.ui.comun.EstadoVacio
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.articulos.ComposableSingletonsArticulosScreen.addIcon as IconoNuevo
import ar.com.beltafen.go.ui.articulos.ComposableSingletonsArticulosScreen.marcasIcon as IconoMarcas
import ar.com.beltafen.go.ui.articulos.ComposableSingletonsArticulosScreen.nuevoText as TextoNuevo
import ar.com.beltafen.go.ui.articulos.ComposableSingletonsArticulosScreen.rubrosIcon as IconoRubros
import ar.com.beltafen.go.ui.articulos.ComposableSingletonsArticulosScreen.scanIcon as IconoEscanear
import ar.com.beltafen.go.ui.articulos.ComposableSingletonsArticulosScreen.verMasText as TextoCargarMas

/**
 * Listado de artículos con búsqueda por texto o escáner y filtros por rubro, marca e inactivos.
 */
@Composable
fun ArticulosScreen(
    onAtras: () -> Unit,
    onNuevo: () -> Unit,
    onEditar: (Long) -> Unit,
    onRubros: () -> Unit,
    onMarcas: () -> Unit,
) {
    val contenedor = getContenedor(LocalContext.current)
    // The factory only runs when no view model of this type exists yet for the current owner, so
    // the container is captured once and later recompositions reuse the same instance.
    val viewModel: ArticulosViewModel =
        viewModel(
            factory =
                viewModelFactory {
                    initializer { ArticulosViewModel(contenedor) }
                },
        )
    // The state is kept as a State object as well as delegated, because the chip builders below
    // receive the State itself rather than a snapshot of its value.
    val estado = viewModel.estado.collectAsStateWithLifecycle()
    val p by estado

    // The Unit key runs the reload once each time the screen enters composition, not on
    // recomposition. It sits before the scanner's early return, so opening and closing the scanner
    // does not restart it.
    LaunchedEffect(Unit) { viewModel.recargar() }

    // The early return composes nothing else while scanning, so the search bar, chips and list
    // leave composition until the scanner closes.
    if (p.escaneando) {
        Box(Modifier.fillMaxSize()) {
            // A read code and a close request both go to the view model, which decides when
            // scanning is set back to false and the list reappears.
            EscanerCodigo(
                onCodigo = viewModel::onCodigoLeido,
                onCerrar = viewModel::cerrarEscaner,
            )
        }
        return
    }

    PantallaBeltafen(
        titulo = "Artículos",
        subtitulo = Formatos.plural(p.total, "artículo", "artículos"),
        onAtras = onAtras,
        acciones = {
            IconButton(onClick = onMarcas) {
                IconoMarcas()
            }
            IconButton(onClick = onRubros) {
                IconoRubros()
            }
        },
        accionFlotante = {
            ExtendedFloatingActionButton(
                text = { TextoNuevo() },
                icon = { IconoNuevo() },
                onClick = onNuevo,
            )
        },
    ) { relleno ->
        Column(Modifier.fillMaxSize().padding(relleno)) {
            Box(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
                BarraBusqueda(
                    valor = p.texto,
                    alCambiar = viewModel::onTexto,
                    placeholder = "Código, barras, descripción",
                    accionExtra = {
                        IconButton(onClick = viewModel::abrirEscaner) { IconoEscanear() }
                    },
                )
            }

            LazyRow(
                modifier = Modifier.padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    // Selected exactly when no category is chosen, and tapping it clears the
                    // category filter by passing null.
                    ChipFiltro("Todos", p.rubroId == null) { viewModel.filtrarRubro(null) }
                }
                // Keys come from each category's id, so chip state follows the category rather
                // than its position; duplicate ids in one lazy row make Compose throw.
                items(p.rubros.size, key = { p.rubros[it].id }) { RubrosItem(p.rubros, viewModel, estado)(this, it) }
                item {
                    // This chip shows as selected when the state is not limited to active
                    // articles, meaning inactive ones are included.
                    ChipFiltro("Inactivos", !p.soloActivos) {
                        viewModel.alternarInactivos()
                    }
                }
            }

            // La banda de marcas sólo existe si hay marcas cargadas.
            if (p.marcas.isNotEmpty()) {
                LazyRow(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keyed by brand id for the same reason as the category chips, so brand ids
                    // must be unique within this row.
                    items(p.marcas.size, key = { p.marcas[it].id }) { MarcasItem(p.marcas, viewModel, estado)(this, it) }
                }
            }

            // The message depends only on whether the search text is blank. For example, a text of
            // only spaces counts as blank and gives the "no articles yet" wording.
            if (p.articulos.isEmpty()) {
                EstadoVacio(
                    titulo = if (p.texto.isBlank()) "Todavía no hay artículos" else "Sin resultados",
                    detalle =
                        if (p.texto.isBlank()) {
                            "Tocá «Nuevo» para cargar el primero."
                        } else {
                            "Probá con otra parte del nombre o del código."
                        },
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 90.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Tapping a row passes only the article id to the edit callback, not the whole
                    // item.
                    items(p.articulos.size, key = ArticulosKey({ it.articulo.id }, p.articulos)) { i ->
                        ArticulosItem(p.articulos) { onEditar(it.id) }(this, i)
                    }
                    // The load-more button is appended as the final list item only while the state
                    // reports more results, and each tap asks the view model for the next batch.
                    if (p.hayMas) {
                        item {
                            TextButton(
                                onClick = viewModel::cargarMas,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                TextoCargarMas()
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Contenido de la tarjeta de un artículo: descripción, código y rubro, precio y stock. */
internal fun ArticuloFilaContenido(
    art: Articulo,
    item: ArticuloConRubro,
): @Composable ColumnScope.() -> Unit = {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes this column take whatever width the right-hand price column does not
        // need, so long descriptions cannot push the price off screen.
        Column(Modifier.weight(1f)) {
            Text(art.descripcion, style = MaterialTheme.typography.titleSmall)
            // Null parts are dropped before joining. For example, code "A1", no category and brand
            // "X" give "A1 · X", with no empty segment or doubled separator.
            Text(
                listOfNotNull(art.codigo, item.rubroNombre, item.marcaNombre).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // The price is passed in cents, and formatting it as money is left to the shared
            // helper.
            Text(Formatos.moneda(art.precioCent), style = MaterialTheme.typography.titleSmall)
            // The inactive marker is appended only when the article is not active, giving "Stock
            // <formatted quantity> · inactivo", while active articles show the stock alone.
            Text(
                "Stock ${Formatos.cantidad(art.stock)}" + if (art.activo) "" else " · inactivo",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
