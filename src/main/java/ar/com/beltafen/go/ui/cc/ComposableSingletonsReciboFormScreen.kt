/*
 * Defines two fixed text lambdas with a RowScope receiver, so they fit row-based slots such as
 * button content.
 */
package ar.com.beltafen.go.ui.cc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val verReciboText: @Composable (RowScope.() -> Unit) = { Text(text = "Ver recibo") }
internal val whatsAppText: @Composable (RowScope.() -> Unit) = { Text(text = "WhatsApp") }
