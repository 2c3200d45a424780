/*
 * Holds the fixed content of the cash screen as composable lambdas stored in vals of one object,
 * so each is created once and every use receives the same instance. The RowScope lambdas fill
 * rows, the LazyItemScope one is a list item title, and the plain ones are text labels. None reads
 * state or parameters, which is why they can be shared.
 */
package ar.com.beltafen.go.ui.caja

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ar.com.beltafen.go.ui.theme.rojoAlerta
import ar.com.beltafen.go.ui.theme.verdeOk

internal object ComposableSingletonsCajaScreen {
  /**
   * Ingreso pairs a downward arrow tinted verdeOk; Egreso below pairs an upward arrow tinted
   * rojoAlerta. The icons pass null as description, so the text names each direction.
   */
  internal val contenidoIngreso: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.ArrowDownward, null, tint = verdeOk)
    Text(" Ingreso")
  }

  internal val contenidoEgreso: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.ArrowUpward, null, tint = rojoAlerta)
    Text(" Egreso")
  }

  internal val textoMovimientos: @Composable LazyItemScope.() -> Unit = {
    Text("Movimientos", style = MaterialTheme.typography.titleMedium)
  }

  internal val textoCancelar: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
  }

  internal val textoObservacionesOpcional: @Composable () -> Unit = {
    Text("Observaciones (opcional)")
  }

  internal val textoRegistrar: @Composable RowScope.() -> Unit = {
    Text("Registrar")
  }

  internal val textoCancelarMovimiento: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
  }

  internal val textoConcepto: @Composable () -> Unit = {
    Text("Concepto")
  }

  internal val textoImporte: @Composable () -> Unit = {
    Text("Importe")
  }
}
