/*
 * Defines fixed composable lambdas: a share icon and Spanish text labels. Each is a top-level
 * value built once, so every caller that passes one into a slot reuses the same lambda instance.
 */
package ar.com.beltafen.go.ui.cc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The content description is what screen readers announce, because the icon shows no text of its
 * own.
 */
internal val enviarEstadoIcon: @Composable (() -> Unit) = { Icon(imageVector = Icons.Default.Share, contentDescription = "Enviar estado de cuenta") }
/**
 * The RowScope receiver lets these fit slots typed RowScope.() -> Unit, such as button content.
 */
internal val registrarAjusteText: @Composable (RowScope.() -> Unit) = { Text(text = "Registrar un ajuste") }
internal val registrarText: @Composable (RowScope.() -> Unit) = { Text(text = "Registrar") }
internal val cancelarText: @Composable (RowScope.() -> Unit) = { Text(text = "Cancelar") }
/**
 * Having no receiver lets these fit plain () -> Unit slots, such as titles or field labels.
 */
internal val ajusteDeCuentaText: @Composable (() -> Unit) = { Text(text = "Ajuste de cuenta") }
internal val importeText: @Composable (() -> Unit) = { Text(text = "Importe") }
internal val motivoText: @Composable (() -> Unit) = { Text(text = "Motivo") }
