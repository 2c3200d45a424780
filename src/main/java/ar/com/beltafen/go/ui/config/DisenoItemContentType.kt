/*
 * Maps an index to contentType(items[index]); an index outside items throws.
 */
package ar.com.beltafen.go.ui.config

import ar.com.beltafen.go.ui.theme.DisenoInicio

class DisenoItemContentType(private val contentType: (DisenoInicio) -> Any?, private val items: List<DisenoInicio>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
