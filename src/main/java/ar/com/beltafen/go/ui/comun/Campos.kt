package ar.com.beltafen.go.ui.comun

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/**
 * Campo de búsqueda de una línea: lupa a la izquierda, botón para limpiar
 * cuando hay texto y, si se da, una [accionExtra] (por ejemplo, escanear).
 */
@Composable
fun BarraBusqueda(
    valor: String,
    alCambiar: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    accionExtra: (@Composable () -> Unit)? = null,
) {
    OutlinedTextField(
        value = valor,
        onValueChange = alCambiar,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        leadingIcon = ComposableSingletons.iconoBuscar,
        trailingIcon = {
            Row {
                if (valor.isNotEmpty()) {
                    IconButton(onClick = { alCambiar("") }, content = ComposableSingletons.iconoLimpiar)
                }
                accionExtra?.invoke()
            }
        },
        singleLine = true,
    )
}

/** Campo de texto con etiqueta; [teclado] elige el teclado y [sufijo] se muestra tras el valor. */
@Composable
fun CampoTexto(
    valor: String,
    onValorCambio: (String) -> Unit,
    etiqueta: String,
    placeholder: String? = null,
    teclado: KeyboardType = KeyboardType.Text,
    sufijo: String? = null,
) {
    OutlinedTextField(
        value = valor,
        onValueChange = onValorCambio,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(etiqueta) },
        placeholder = placeholder?.let { { Text(it) } },
        suffix = sufijo?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = teclado),
        singleLine = true,
    )
}

/** Campo para un importe: teclado decimal y [prefijo] de moneda. */
@Composable
fun CampoImporte(
    valor: String,
    onValorCambio: (String) -> Unit,
    etiqueta: String,
    teclado: KeyboardType = KeyboardType.Decimal,
    prefijo: String? = null,
) {
    OutlinedTextField(
        value = valor,
        onValueChange = onValorCambio,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(etiqueta) },
        prefix = prefijo?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = teclado),
        singleLine = true,
    )
}
