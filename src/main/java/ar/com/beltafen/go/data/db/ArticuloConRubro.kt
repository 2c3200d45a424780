/*
 * Room result row holding an Articulo's embedded columns plus nullable rubro and marca names.
 */
package ar.com.beltafen.go.data.db

import androidx.room.Embedded
import ar.com.beltafen.go.data.db.entity.Articulo

data class ArticuloConRubro(
    @Embedded val articulo: Articulo,
    val rubroNombre: String?,
    val marcaNombre: String? = null
)
