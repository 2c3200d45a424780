/*
 * Binds an Articulo to onElegir, so a no-argument call passes that Articulo along.
 */
package ar.com.beltafen.go.ui.reposicion

import ar.com.beltafen.go.data.db.entity.Articulo

internal class ElegirSugerencia(
    private val onElegir: (Articulo) -> Unit,
    private val articulo: Articulo,
) : Function0<Unit> {
    override fun invoke() {
        onElegir(articulo);
    }
}
