/*
 * Maps a list index to the Long key computed for that MedioPago.
 */
package ar.com.beltafen.go.ui.caja

import ar.com.beltafen.go.data.db.entity.MedioPago

class MedioItemKey(
    private val key: (MedioPago) -> Long,
    private val items: List<MedioPago>)
    : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])

}
