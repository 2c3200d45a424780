package ar.com.beltafen.go.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/*
 * Cada paleta sale de interpolar 3 colores (principal, acento y tinte)
 * contra blanco/negro, para el esquema claro y para el oscuro.
 * El rojo de alerta y el verde de "listo" no dependen de la paleta.
 */

private val BLANCO = Color.White
/**
 * This is the darkening target for mezclar and also the scrim in both schemes.
 */
private val NEGRO = Color.Black

/** Mezcla lineal con factor 0..1: devuelve el color "origen" tintado hacia
 * "destino" en esa proporción (0 = queda idéntico al origen, 1 = igual al
 * destino). El resultado siempre es opaco. */
private fun mezclar(origen: Color, destino: Color, factor: Float): Color = Color(
    red = origen.red + (destino.red - origen.red) * factor,
    green = origen.green + (destino.green - origen.green) * factor,
    blue = origen.blue + (destino.blue - origen.blue) * factor,
    alpha = 1f,
)

/**
 * tinte is used raw as text on background and surface, so it should be a dark color. Containers
 * darken as they rise: Lowest is white, then 0.975, 0.945, 0.915 and 0.885, and Highest matches
 * surfaceVariant. For example, mezclar with a red channel of 0.2 toward white at 0.965 gives 0.2 +
 * 0.8 × 0.965 = 0.972, leaving only 3.5% of the tint.
 */
private fun esquemaClaro(principal: Color, acento: Color, tinte: Color): ColorScheme = lightColorScheme(
    primary = mezclar(principal, NEGRO, 0.05f),
    onPrimary = BLANCO,
    primaryContainer = mezclar(principal, BLANCO, 0.87f),
    onPrimaryContainer = mezclar(principal, NEGRO, 0.55f),
    inversePrimary = mezclar(principal, BLANCO, 0.48f),

    secondary = mezclar(acento, NEGRO, 0.25f),
    onSecondary = BLANCO,
    secondaryContainer = mezclar(acento, BLANCO, 0.89f),
    onSecondaryContainer = mezclar(acento, NEGRO, 0.58f),

    // Verde "listo/ok" de la identidad — inmutable a la paleta.
    tertiary = verdeOk,
    onTertiary = BLANCO,
    tertiaryContainer = Color(0xFFC6EBD9),
    onTertiaryContainer = Color(0xFF07361F),

    // Rojo "alerta" de la identidad — inmutable a la paleta.
    error = rojoAlerta,
    onError = BLANCO,
    errorContainer = Color(0xFFFCDAD6),
    onErrorContainer = Color(0xFF410E0B),

    background = mezclar(tinte, BLANCO, 0.965f),
    onBackground = tinte,
    surface = BLANCO,
    onSurface = tinte,
    surfaceVariant = mezclar(tinte, BLANCO, 0.885f),
    onSurfaceVariant = mezclar(tinte, BLANCO, 0.33f),

    outline = mezclar(tinte, BLANCO, 0.55f),
    inverseSurface = mezclar(tinte, BLANCO, 0.08f),
    inverseOnSurface = mezclar(tinte, BLANCO, 0.93f),

    surfaceTint = principal,
    outlineVariant = mezclar(tinte, BLANCO, 0.80f),
    scrim = NEGRO,
    surfaceBright = BLANCO,
    surfaceDim = mezclar(tinte, BLANCO, 0.855f),
    surfaceContainer = mezclar(tinte, BLANCO, 0.945f),
    surfaceContainerHigh = mezclar(tinte, BLANCO, 0.915f),
    surfaceContainerHighest = mezclar(tinte, BLANCO, 0.885f),
    surfaceContainerLow = mezclar(tinte, BLANCO, 0.975f),
    surfaceContainerLowest = BLANCO,
)

/**
 * Here tinte should also be dark: background darkens it a further 25% toward black, and surfaces
 * lighten it only a little. Containers rise from Lowest (55% toward black) through Low (12% toward
 * black) to 4.5%, 9% and 14% toward white. Tertiary and error use fixed literals, so changing
 * verdeOk or rojoAlerta does not alter the dark scheme.
 */
private fun esquemaOscuro(principal: Color, acento: Color, tinte: Color): ColorScheme = darkColorScheme(
    primary = mezclar(principal, BLANCO, 0.58f),
    onPrimary = mezclar(principal, NEGRO, 0.62f),
    primaryContainer = mezclar(principal, NEGRO, 0.35f),
    onPrimaryContainer = mezclar(principal, BLANCO, 0.80f),
    inversePrimary = principal,

    secondary = mezclar(acento, BLANCO, 0.48f),
    onSecondary = mezclar(acento, NEGRO, 0.68f),
    secondaryContainer = mezclar(acento, NEGRO, 0.52f),
    onSecondaryContainer = mezclar(acento, BLANCO, 0.78f),

    tertiary = Color(0xFF7FD3AC),
    onTertiary = Color(0xFF003821),
    tertiaryContainer = Color(0xFF12563A),
    onTertiaryContainer = Color(0xFFC6EBD9),

    error = Color(0xFFF2B8B5),
    onError = Color(0xFF601410),
    errorContainer = Color(0xFF8C1D18),
    onErrorContainer = Color(0xFFF9DEDC),

    background = mezclar(tinte, NEGRO, 0.25f),
    onBackground = mezclar(tinte, BLANCO, 0.87f),
    surface = mezclar(tinte, BLANCO, 0.025f),
    onSurface = mezclar(tinte, BLANCO, 0.87f),
    surfaceVariant = mezclar(tinte, BLANCO, 0.12f),
    onSurfaceVariant = mezclar(tinte, BLANCO, 0.66f),

    outline = mezclar(tinte, BLANCO, 0.42f),
    inverseSurface = mezclar(tinte, BLANCO, 0.87f),
    inverseOnSurface = mezclar(tinte, NEGRO, 0.20f),

    surfaceTint = mezclar(principal, BLANCO, 0.58f),
    outlineVariant = mezclar(tinte, BLANCO, 0.20f),
    scrim = NEGRO,
    surfaceBright = mezclar(tinte, BLANCO, 0.16f),
    surfaceDim = mezclar(tinte, NEGRO, 0.45f),
    surfaceContainer = mezclar(tinte, BLANCO, 0.045f),
    surfaceContainerHigh = mezclar(tinte, BLANCO, 0.09f),
    surfaceContainerHighest = mezclar(tinte, BLANCO, 0.14f),
    surfaceContainerLow = mezclar(tinte, NEGRO, 0.12f),
    surfaceContainerLowest = mezclar(tinte, NEGRO, 0.55f),
)

/** Arma una [PaletaBeltafen] completa (esquema claro y oscuro) a partir de 3
 * colores y los textos que la describen en la UI. */
private fun paleta(clave: String, etiqueta: String, detalle: String, principal: Color, acento: Color, tinte: Color): PaletaBeltafen = PaletaBeltafen(
    clave = clave,
    etiqueta = etiqueta,
    detalle = detalle,
    claro = esquemaClaro(principal, acento, tinte),
    oscuro = esquemaOscuro(principal, acento, tinte),
)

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
    private val BELTAFEN = PaletaBeltafen("beltafen", "Beltafen", "El azul y el naranja de la marca", ColoresClaroBeltafen, ColoresOscuroBeltafen)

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
