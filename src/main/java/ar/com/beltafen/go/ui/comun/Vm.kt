/*
 * Builds, from Compose, a ViewModel that needs the dependency container: the factory captures the
 * container from the current context, and the owner and its creation extras are resolved before
 * both go to viewModel(). The owner keeps the instance, so crear runs only when no ViewModel of
 * that type is stored yet.
 */
package ar.com.beltafen.go.ui.comun

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import ar.com.beltafen.go.AppContainer
import ar.com.beltafen.go.contenedor

/**
 * Construye un ViewModel que necesita el contenedor de dependencias, ligado al
 * `LocalViewModelStoreOwner` actual.
 */
@Composable
inline fun <reified VM : ViewModel> vmBeltafen(
    crossinline crear: (AppContainer) -> VM,
): VM {
    val contenedor = LocalContext.current.contenedor
    // The factory is rebuilt on every recomposition but is used only when the owner lacks an
    // instance.
    val factory = viewModelFactory {
        initializer { crear(contenedor) }
    }
    // Composing outside any owner throws.
    val owner = LocalViewModelStoreOwner.current
        ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    // Owners with a default factory pass their own extras. Any other owner gets empty extras.
    val extras = if (owner is HasDefaultViewModelProviderFactory) {
        owner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    return viewModel(viewModelStoreOwner = owner, factory = factory, extras = extras)
}
