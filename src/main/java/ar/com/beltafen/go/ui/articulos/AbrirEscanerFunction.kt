/*
 * Every call to invoke forwards straight to abrirEscaner on the one view model given at
 * construction.
 */
package ar.com.beltafen.go.ui.articulos

/** Wraps ArticuloFormViewModel.abrirEscaner() as () -> Unit. */
internal class AbrirEscanerFunction(
    private val receiver: ArticuloFormViewModel,
) : () -> Unit {
    override fun invoke() = receiver.abrirEscaner()
}
