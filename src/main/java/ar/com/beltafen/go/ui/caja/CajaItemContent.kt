/*
 * Renders the Caja at a given index as a full-width Card whose body is cajaCardContent.
 */
package ar.com.beltafen.go.ui.caja

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ar.com.beltafen.go.data.db.entity.Caja

class CajaItemContent(
    private val items: List<Caja>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val caja = items[index]

        Card(
            modifier = Modifier.fillMaxWidth(),
            content = { cajaCardContent(caja = caja) }
        )

    }


}
