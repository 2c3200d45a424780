package ar.com.beltafen.go.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector
import ar.com.beltafen.go.core.Textos

/** Una entrada del buscador del menú. [ruta] es el destino al que lleva. */
data class AccesoMenu(
    val titulo: String,
    val detalle: String,
    val ruta: String,
    val icono: ImageVector,
    val grupo: String,
    /** Palabras extra para encontrar la pantalla con otro nombre. */
    val palabras: String = "",
) {
    /** Clave armada con título, detalle, grupo y palabras extra. */
    private val busqueda = Textos.claveBusqueda(titulo, detalle, grupo, palabras)

    /** Cada palabra de la consulta normalizada tiene que aparecer en la clave de búsqueda. */
    fun coincide(consulta: String): Boolean {
        // An empty query or repeated spaces produce empty terms, and every key contains the empty
        // string, so such terms match all entries.
        val terminos = Textos.normalizar(consulta).split(' ')
        // Terms match as substrings of the key, so a term "ven" matches a key containing "ventas".
        return terminos.isEmpty() || terminos.all { it in busqueda }
    }
}
