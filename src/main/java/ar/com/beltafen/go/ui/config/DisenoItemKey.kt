/*
 * Maps an index to key(items[index]); an index outside items throws.
 */
package ar.com.beltafen.go.ui.config

import ar.com.beltafen.go.ui.theme.DisenoInicio

class DisenoItemKey(private val key: (DisenoInicio) -> Any, private val items: List<DisenoInicio>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
