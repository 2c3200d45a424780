/*
 * Keeps the stock screen's fixed icons, spinner and labels as composable lambdas stored in fields
 * of one object, so each read returns the same lambda instance rather than building a new one.
 * Icons and spinner take no parameters. Labels come in two shapes: lambdas with a RowScope
 * receiver fit row-scoped content slots such as a button's, while the receiver-less ones fit plain
 * slots.
 */
package ar.com.beltafen.go.ui.stock

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons

internal object ComposableSingletonsStockScreen {
  /**
   * The string becomes the icon's content description, which accessibility services announce
   * because the icon carries no visible text.
   */
  @JvmField
  var exportIcon: @Composable () -> Unit = {
    Icon(Icons.Default.FileDownload, "Exportar")
  }

  @JvmField
  var movementsIcon: @Composable () -> Unit = {
    Icon(Icons.Default.History, "Movimientos")
  }

  @JvmField
  var scanIcon: @Composable () -> Unit = {
    Icon(Icons.Default.PhotoCamera, "Escanear")
  }

  // Centered spinner shown as a list item while loading.
  @JvmField
  var loadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(
      modifier = Modifier.fillMaxWidth().padding(32.dp),
      contentAlignment = Alignment.Center
    ) {
      // No progress value is passed, so the indicator spins indefinitely until the item leaves the
      // list.
      CircularProgressIndicator()
    }
  }

  @JvmField
  var clearFiltersText: @Composable RowScope.() -> Unit = {
    Text("Quitar los filtros")
  }

  /**
   * A null content description marks this 18 dp icon as decorative, so accessibility services skip
   * it; the same holds for the sell, sort and drop-down icons.
   */
  @JvmField
  var categoryIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Category, null, Modifier.size(18.dp))
  }

  @JvmField
  var sellIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Sell, null, Modifier.size(18.dp))
  }

  @JvmField
  var sortIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Sort, null, Modifier.size(18.dp))
  }

  @JvmField
  var clearText: @Composable RowScope.() -> Unit = {
    Text("Limpiar")
  }

  @JvmField
  var dropDownIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowDropDown, null, Modifier.size(18.dp))
  }

  /**
   * Unlike the other labels this lambda has no RowScope receiver, so it fits plain composable
   * slots rather than row-scoped ones.
   */
  @JvmField
  var searchText: @Composable () -> Unit = {
    Text("Buscar")
  }

  @JvmField
  var closeText: @Composable RowScope.() -> Unit = {
    Text("Cerrar")
  }

  @JvmField
  var shareText: @Composable RowScope.() -> Unit = {
    Text("Enviar por WhatsApp o correo")
  }
}
