package ar.com.beltafen.go.ui.config

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ar.com.beltafen.go.getContenedor
import ar.com.beltafen.go.ui.comun.BotonGrande
import ar.com.beltafen.go.ui.comun.CampoTexto
import ar.com.beltafen.go.ui.comun.PantallaBeltafen
import ar.com.beltafen.go.ui.theme.DisenoInicio
import ar.com.beltafen.go.ui.theme.DisenosInicio
import ar.com.beltafen.go.ui.theme.Paletas
import ar.com.beltafen.go.ui.theme.esTemaOscuro

/** Secciones de Configuración: clave y nombre del chip. */
private val SECCIONES = listOf(
    "comercio" to "Comercio",
    "apariencia" to "Apariencia",
    "herramientas" to "Herramientas",
)

/** Modos de color: clave guardada y nombre del chip. */
private val TEMAS = listOf(
    "sistema" to "Como el teléfono",
    "claro" to "Claro",
    "oscuro" to "Oscuro",
)

/**
 * Configuración: datos del comercio, logo y depósitos; apariencia (modo, paleta y diseño de
 * inicio); y accesos a las herramientas. [seccion] es la sección con la que abre.
 */
@Composable
fun ConfigScreen(
    onBack: () -> Unit,
    onMediosPago: () -> Unit,
    onRespaldo: () -> Unit,
    onRubros: () -> Unit,
    onMarcas: () -> Unit,
    onImportar: () -> Unit,
    onExportar: () -> Unit,
    onVaciarCatalogo: () -> Unit,
    onFacturacion: () -> Unit,
    seccion: String,
    onGuia: () -> Unit,
) {
    val contexto = LocalContext.current
    val contenedor = getContenedor(contexto)
    val vm: ConfigViewModel = viewModel(
        factory = viewModelFactory { initializer { ConfigViewModel(contenedor) } },
    )
    val estadoVivo = vm.estado.collectAsStateWithLifecycle()
    val estado by estadoVivo
    val seccionElegida = remember { mutableStateOf(seccion) }
    val mensajes = remember { SnackbarHostState() }
    val elegirLogo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.elegirLogo(contexto, uri)
    }
    val quitarLogo = remember(vm) { QuitarLogoAction(vm) }
    var deposito by remember { mutableStateOf("") }

    LaunchedEffect(estado.mensaje) {
        estado.mensaje?.let {
            mensajes.showSnackbar(it)
            vm.mensajeVisto()
        }
    }

    PantallaBeltafen(
        titulo = "Configuración",
        onAtras = onBack,
        snackbarHostState = mensajes,
    ) { relleno ->
        LazyColumn(
            Modifier.fillMaxSize().padding(relleno),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(SECCIONES.size, SeccionItemKey({ it.first }, SECCIONES), SeccionItemContentType(SeccionNoKey, SECCIONES)) { i ->
                        SeccionChipItem(SECCIONES, seccionElegida).invoke(this, i, currentComposer, 0)
                    }
                }
            }
            when (seccionElegida.value) {
                "comercio" -> {
                    val c = estado.comercio
                    item { Text("Datos del comercio", style = MaterialTheme.typography.titleMedium) }
                    item { CampoTexto(c.nombre, { v -> vm.editar { it.copy(nombre = v) } }, "Nombre del comercio") }
                    item { CampoTexto(c.razonSocial, { v -> vm.editar { it.copy(razonSocial = v) } }, "Razón social") }
                    item { CampoTexto(c.cuit, { v -> vm.editar { it.copy(cuit = v) } }, "CUIT", teclado = KeyboardType.Number) }
                    item { CampoTexto(c.direccion, { v -> vm.editar { it.copy(direccion = v) } }, "Dirección") }
                    item { CampoTexto(c.telefono, { v -> vm.editar { it.copy(telefono = v) } }, "Teléfono", teclado = KeyboardType.Phone) }
                    item { CampoTexto(c.pieComprobante, { v -> vm.editar { it.copy(pieComprobante = v) } }, "Pie del comprobante") }
                    item {
                        FilaInterruptor("Permitir vender sin stock", c.permitirStockNegativo) { v ->
                            vm.editar { it.copy(permitirStockNegativo = v) }
                        }
                    }
                    item {
                        FilaInterruptor("Mostrar el stock al vender", c.mostrarStockEnVenta) { v ->
                            vm.editar { it.copy(mostrarStockEnVenta = v) }
                        }
                    }
                    item { BotonGrande(texto = "Guardar", onClick = vm::guardar) }
                    item { Text("Logo", style = MaterialTheme.typography.titleMedium) }
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                if (c.logoRuta.isBlank()) "Sin logo" else "Logo cargado",
                                modifier = Modifier.weight(1f),
                            )
                            OutlinedButton(onClick = { elegirLogo.launch("image/*") }) { Text("Elegir imagen") }
                            if (c.logoRuta.isNotBlank()) TextButton(onClick = quitarLogo) { Text("Quitar") }
                        }
                    }
                    item { Text("Depósitos", style = MaterialTheme.typography.titleMedium) }
                    items(estado.depositos, key = { it.id }) { d ->
                        Text(if (d.esPrincipal) "${d.nombre} (principal)" else d.nombre)
                    }
                    item { CampoTexto(deposito, { deposito = it }, "Nuevo depósito") }
                    item {
                        OutlinedButton(
                            onClick = {
                                vm.agregarDeposito(deposito)
                                deposito = ""
                            },
                            enabled = deposito.isNotBlank(),
                        ) { Text("Agregar depósito") }
                    }
                }
                "apariencia" -> {
                    item { Text("Modo", style = MaterialTheme.typography.titleMedium) }
                    item {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(TEMAS.size, TemaItemKey({ it.first }, TEMAS), TemaItemContentType(TemaNoKey, TEMAS)) { i ->
                                TemaChipItem(TEMAS, vm, estadoVivo).invoke(this, i, currentComposer, 0)
                            }
                        }
                    }
                    item { Text("Paleta de colores", style = MaterialTheme.typography.titleMedium) }
                    items(Paletas.TODAS, key = { it.clave }) { p ->
                        val elegida = estado.comercio.paleta == p.clave
                        Card(
                            Modifier.fillMaxWidth().clickable { vm.cambiarPaleta(p.clave) },
                            border = if (elegida) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
                        ) {
                            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(p.etiqueta, fontWeight = if (elegida) FontWeight.Bold else FontWeight.Normal)
                                    Text(
                                        p.detalle,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                                p.muestra(esTemaOscuro).forEach { color ->
                                    Box(Modifier.padding(2.dp).size(18.dp).background(color, CircleShape))
                                }
                            }
                        }
                    }
                    item { Text("Diseño de inicio", style = MaterialTheme.typography.titleMedium) }
                    items(
                        DisenosInicio.TODOS.size,
                        DisenoItemKey({ it.clave }, DisenosInicio.TODOS),
                        DisenoItemContentType(DisenoNoKey, DisenosInicio.TODOS),
                    ) { i ->
                        DisenoCardItem(DisenosInicio.TODOS, vm, estadoVivo).invoke(this, i, currentComposer, 0)
                    }
                }
                else -> {
                    item { Text("Herramientas", style = MaterialTheme.typography.titleMedium) }
                    item { FilaAcceso("Medios de pago", onMediosPago) }
                    item { FilaAcceso("Rubros", onRubros) }
                    item { FilaAcceso("Marcas", onMarcas) }
                    item { FilaAcceso("Importar artículos", onImportar) }
                    item { FilaAcceso("Exportar a Excel", onExportar) }
                    item { FilaAcceso("Copia de seguridad", onRespaldo) }
                    item { FilaAcceso("Facturación electrónica", onFacturacion) }
                    item { FilaAcceso("Vaciar el catálogo", onVaciarCatalogo) }
                    item { FilaAcceso("Manual y guía", onGuia) }
                }
            }
        }
    }
}

/** Tarjeta de un diseño de inicio; la elegida lleva borde. */
@Composable
internal fun TarjetaDisenoInicio(diseno: DisenoInicio, seleccionada: Boolean, alElegir: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().clickable(onClick = alElegir),
        border = if (seleccionada) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(diseno.etiqueta, fontWeight = if (seleccionada) FontWeight.Bold else FontWeight.Normal)
            Text(
                diseno.detalle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun FilaInterruptor(texto: String, valor: Boolean, onCambio: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(texto, Modifier.weight(1f))
        Switch(checked = valor, onCheckedChange = onCambio)
    }
}

@Composable
private fun FilaAcceso(texto: String, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(texto, Modifier.weight(1f))
            Icon(Icons.Filled.ChevronRight, contentDescription = null)
        }
    }
}
