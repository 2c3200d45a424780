package ar.com.beltafen.go.ui.masiva

import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.RedondeoPrecio
import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.Rubro
import ar.com.beltafen.go.domain.CampoMasivo
import ar.com.beltafen.go.domain.ModoMasivo
import ar.com.beltafen.go.domain.VistaPreviaMasiva

/**
 * Estado del formulario masivo: selección de artículos (por filtro o manual),
 * configuración del campo y la operación, vista previa y aplicación.
 *
 * En filtro se afectan los alcanzados por los filtros actuales; en manual,
 * los elegidos.
 */
data class EstadoMasiva(
    val seleccion: ModoSeleccion = ModoSeleccion.FILTRO,
    /** Búsqueda y rubro de la selección. */
    val texto: String = "",
    val rubro: Rubro? = null,
    val rubros: List<Rubro> = emptyList(),
    /** Resultados de la búsqueda manual (no se afecta por estos). */
    val encontrados: List<ArticuloConRubro> = emptyList(),
    /** Cuántos encontró en total. */
    val alcanzados: Int = 0,
    /** Artículos elegidos a mano. */
    val elegidos: List<Articulo> = emptyList(),
    val buscando: Boolean = false,
    val campo: CampoMasivo = CampoMasivo.PRECIO,
    val modo: ModoMasivo = ModoMasivo.AUMENTAR,
    val valor: String = "10",
    val redondeo: RedondeoPrecio = RedondeoPrecio.NINGUNO,
    val vistaPrevia: VistaPreviaMasiva? = null,
    val trabajando: Boolean = false,
    val mensaje: String? = null,
) {
    /** El margen no admite multiplicadores: se trabaja en puntos. */
    val modosPosibles: List<ModoMasivo>
        get() = if (campo == CampoMasivo.MARGEN) {
            // ESTABLECER is the only mode in both lists, so it is the one choice that stays valid
            // when switching between margin and the other fields.
            listOf(ModoMasivo.ESTABLECER, ModoMasivo.SUMAR_PUNTOS, ModoMasivo.RESTAR_PUNTOS)
        } else {
            listOf(ModoMasivo.AUMENTAR, ModoMasivo.DISMINUIR, ModoMasivo.ESTABLECER)
        }

    /** Ids de la selección manual. */
    val idsElegidos: Set<Long>
        get() = elegidos.mapTo(mutableSetOf()) { it.id }

    /** A cuántos se aplicaría con la selección actual. */
    val aAfectar: Int
        get() = if (seleccion == ModoSeleccion.MANUAL) elegidos.size else alcanzados

    /**
     * Preview needs at least one article to affect, counting elegidos in manual mode and
     * alcanzados in filter mode, and no operation in progress.
     */
    val sePuedePrevisualizar: Boolean get() = !trabajando && aAfectar > 0

    /** Frase en español llano de lo que va a pasar. */
    val explicacion: String
        get() {
            val n = Dinero.parsearDecimal(valor)?.toDouble()
            // An empty or unparseable valor shows "?" in every percentage or points phrase instead
            // of a number.
            val num = n?.let(Formatos::cantidad) ?: "?"
            val rubroCampo = when (campo) {
                CampoMasivo.PRECIO -> "precio final"
                CampoMasivo.COSTO -> "costo"
                CampoMasivo.MARGEN -> "margen"
            }
            // Used as an expression, so each ModoMasivo needs its own phrase here.
            return when (modo) {
                ModoMasivo.AUMENTAR -> "Al $rubroCampo de cada artículo se le suma un $num %."
                ModoMasivo.DISMINUIR -> "Al $rubroCampo de cada artículo se le descuenta un $num %."
                // For price and cost, the value reads as an amount of money, not a percentage.
                ModoMasivo.ESTABLECER -> if (campo == CampoMasivo.MARGEN) {
                    "El margen de cada artículo queda en $num %."
                } else {
                    "El $rubroCampo de cada artículo queda en " +
                        "${Formatos.moneda(Dinero.deDouble(n ?: 0.0))}."
                }
                ModoMasivo.SUMAR_PUNTOS -> "Al margen se le suman $num puntos."
                ModoMasivo.RESTAR_PUNTOS -> "Al margen se le restan $num puntos."
            }
        }
}
