package ar.com.beltafen.go.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * de() matches clave exactly. Renaming a palette's clave makes the old key resolve to BELTAFEN.
 */
object Paletas {

    /** Clave de la paleta que se usa por defecto. */
    const val PREDETERMINADA = "beltafen"

    /**
     * Held by name so de() can fall back to it directly. Its "beltafen" clave must stay equal to
     * PREDETERMINADA.
     */
    private val BELTAFEN = PaletaBeltafen("beltafen", "Beltafen", "El azul y el naranja de la marca", coloresClaroBeltafen, coloresOscuroBeltafen)

    // Además de la de la marca, cada paleta se arma con paleta() a partir
    // de tres colores.
    val TODAS: List<PaletaBeltafen> = listOf(
        BELTAFEN,
        paleta(
            "carbon", "Carbón", "Grafito con cian eléctrico",
            Color(0xFF0A6E86), Color(0xFFE08A00), Color(0xFF14181B),
        ),
        paleta(
            "esmeralda", "Esmeralda", "Verde profundo con dorado",
            Color(0xFF07795C), Color(0xFFB07A08), Color(0xFF0F1714),
        ),
        paleta(
            "indigo", "Índigo", "Violeta nocturno con ámbar",
            Color(0xFF4A45C7), Color(0xFFD08010), Color(0xFF15141F),
        ),
        paleta(
            "vino", "Vino", "Bordó con dorado viejo",
            Color(0xFF9B1B40), Color(0xFFA06A12), Color(0xFF1B1114),
        ),
        paleta(
            "mandarina", "Mandarina", "Naranja cálido con verde azulado",
            Color(0xFFC24A0E), Color(0xFF0E7C73), Color(0xFF1B1512),
        ),
        paleta(
            "oceano", "Océano", "Turquesa con coral",
            Color(0xFF0E7490), Color(0xFFD9484F), Color(0xFF0E181B),
        ),
        paleta(
            "arena", "Arena", "Marrón tostado con oliva",
            Color(0xFF7A4A18), Color(0xFF4F7A12), Color(0xFF1A1512),
        ),
        paleta(
            "pizarra", "Pizarra", "Gris azulado, sobrio y sin estridencias",
            Color(0xFF3F5B72), Color(0xFF9A6A2F), Color(0xFF12171C),
        ),
    )

    /**
     * Null or unknown keys return BELTAFEN rather than searching by PREDETERMINADA. With duplicate
     * keys, the first match in TODAS wins.
     */
    fun de(clave: String?): PaletaBeltafen = TODAS.firstOrNull { it.clave == clave } ?: BELTAFEN
}
