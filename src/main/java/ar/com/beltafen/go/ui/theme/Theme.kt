/*
 * Defines the app's Material 3 look: brand colors, light and dark schemes, chart data colors,
 * typography and shapes, plus a composable wrapper that applies them. BeltafenGoTheme turns the
 * requested mode into one dark flag. It asks Paletas for the color scheme for that flag and
 * updates the system bar icon appearance after composition. It then provides the flag and the
 * matching data colors through static composition locals before wrapping the content in
 * MaterialTheme. The getters coloresDatos and esTemaOscuro read those locals back, so they reflect
 * the mode only inside a BeltafenGoTheme subtree and give the light defaults elsewhere.
 */
package ar.com.beltafen.go.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

// --- Paleta Beltafen -----------------------------------------------------------
val AzulBeltafen = Color(0xFF0B4F7A)
val AzulProfundo = Color(0xFF101A24)
val NaranjaBeltafen = Color(0xFFF4640C)
/**
 * AmbarBeltafen, VerdeOk and RojoAlerta feed the light scheme's secondary, tertiary and error
 * roles, so editing them recolors those roles in light mode only; the dark scheme uses its own
 * literals for the same roles.
 */
val AmbarBeltafen = Color(0xFFC25708)
val VerdeOk = Color(0xFF1F7A55)
val RojoAlerta = Color(0xFFB3261E)

// Esquema claro Beltafen (Material 3)
val ColoresClaroBeltafen = lightColorScheme(
    primary = AzulBeltafen,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDCEEF9),
    onPrimaryContainer = Color(0xFF042439),
    inversePrimary = Color(0xFF8FCAEF),
    secondary = AmbarBeltafen,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFE2CE),
    onSecondaryContainer = Color(0xFF4A1E03),
    tertiary = VerdeOk,
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFC6EBD9),
    onTertiaryContainer = Color(0xFF07361F),
    background = Color(0xFFF4F7FA),
    onBackground = Color(0xFF101820),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF101820),
    surfaceVariant = Color(0xFFE2EAF1),
    onSurfaceVariant = Color(0xFF41505C),
    surfaceTint = AzulBeltafen,
    inverseSurface = Color(0xFF1C2A34),
    inverseOnSurface = Color(0xFFEEF3F7),
    error = RojoAlerta,
    onError = Color.White,
    errorContainer = Color(0xFFFCDAD6),
    onErrorContainer = Color(0xFF410E0B),
    outline = Color(0xFF8C9AA6),
    outlineVariant = Color(0xFFCCD7E0),
    scrim = Color(0xFF000000),
    surfaceBright = Color(0xFFFFFFFF),
    surfaceDim = Color(0xFFDAE3EB),
    surfaceContainer = Color(0xFFF1F5F9),
    surfaceContainerHigh = Color(0xFFE9EFF5),
    surfaceContainerHighest = Color(0xFFE2EAF1),
    surfaceContainerLow = Color(0xFFF9FBFD),
    surfaceContainerLowest = Color(0xFFFFFFFF),
)

// Esquema oscuro Beltafen
val ColoresOscuroBeltafen = darkColorScheme(
    primary = Color(0xFF8FCAEF),
    onPrimary = Color(0xFF042439),
    primaryContainer = Color(0xFF12496F),
    onPrimaryContainer = Color(0xFFCFE4F5),
    inversePrimary = AzulBeltafen,
    secondary = Color(0xFFFF9D5C),
    onSecondary = Color(0xFF3F1800),
    secondaryContainer = Color(0xFF5E2904),
    onSecondaryContainer = Color(0xFFFFE2CE),
    tertiary = Color(0xFF7FD3AC),
    onTertiary = Color(0xFF003821),
    tertiaryContainer = Color(0xFF12563A),
    onTertiaryContainer = Color(0xFFC6EBD9),
    background = Color(0xFF0B1116),
    onBackground = Color(0xFFDFE6EC),
    surface = Color(0xFF101922),
    onSurface = Color(0xFFDFE6EC),
    surfaceVariant = Color(0xFF253440),
    onSurfaceVariant = Color(0xFFB6C4D0),
    surfaceTint = Color(0xFF8FCAEF),
    inverseSurface = Color(0xFFDFE6EC),
    inverseOnSurface = Color(0xFF1A242D),
    error = Color(0xFFF2B8B5),
    onError = Color(0xFF601410),
    errorContainer = Color(0xFF8C1D18),
    onErrorContainer = Color(0xFFF9DEDC),
    outline = Color(0xFF68767F),
    outlineVariant = Color(0xFF374751),
    scrim = Color(0xFF000000),
    surfaceBright = Color(0xFF2A3742),
    surfaceDim = Color(0xFF0B1116),
    surfaceContainer = Color(0xFF151F29),
    surfaceContainerHigh = Color(0xFF1E2A35),
    surfaceContainerHighest = Color(0xFF283640),
    surfaceContainerLow = Color(0xFF101922),
    surfaceContainerLowest = Color(0xFF060B10),
)

// Datos semánticos complementarios (series de gráficas, etc.) por modo.
private val DatosClaro = ColoresDatos(
    Color(0xFF1565C0),
    Color(0xFF2E7D32),
    Color(0xFFC62828),
    Color(0xFFF4640C),
    Color(0xFFC62828),
    Color(0xFFEF6C00),
    Color(0xFF2E7D32),
    listOf(
        Color(0xFF1565C0), Color(0xFFF4640C), Color(0xFF2E7D32), Color(0xFF7B3FA0),
        Color(0xFF00838F), Color(0xFFC62828), Color(0xFF6D4C41), Color(0xFF455A64),
    ),
)
/**
 * Keeps the same argument order as DatosClaro, with an eight-entry list like DatosClaro's, so
 * switching mode does not change the list length.
 */
private val DatosOscuro = ColoresDatos(
    Color(0xFF64B5F6),
    Color(0xFF6FC77A),
    Color(0xFFEF7C76),
    Color(0xFFFF9D5C),
    Color(0xFFEF7C76),
    Color(0xFFFFB25C),
    Color(0xFF6FC77A),
    listOf(
        Color(0xFF64B5F6), Color(0xFFFF9D5C), Color(0xFF6FC77A), Color(0xFFC099E0),
        Color(0xFF4DD0E1), Color(0xFFEF7C76), Color(0xFFBCAAA4), Color(0xFF90A4AE),
    ),
)

/**
 * Outside BeltafenGoTheme these defaults apply: light data colors and a non-dark theme. A static
 * local recomposes the whole provided subtree when its value changes, which is acceptable here
 * because the mode changes rarely.
 */
private val LocalColoresDatos = staticCompositionLocalOf { DatosClaro }
/**
 * BeltafenGoTheme provides this together with LocalColoresDatos from the same oscuro value, so the
 * two locals agree inside the theme.
 */
private val LocalEsOscuro = staticCompositionLocalOf { false }

/**
 * This must be read inside composition. It gives DatosClaro when no BeltafenGoTheme is above it.
 */
val coloresDatos: ColoresDatos
    @Composable get() = LocalColoresDatos.current

/** ¿El tema activo es oscuro? */
val esTemaOscuro: Boolean
    @Composable get() = LocalEsOscuro.current

// Tipografía Beltafen: encabezados firmes.
private val TipografiaBeltafen = Typography().let { base ->
    base.copy(
        displaySmall = base.displaySmall.copy(fontWeight = FontWeight.Bold),
        headlineMedium = base.headlineMedium.copy(fontWeight = FontWeight.SemiBold),
        headlineSmall = base.headlineSmall.copy(fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp),
        titleLarge = base.titleLarge.copy(fontWeight = FontWeight.SemiBold, letterSpacing = (-0.3).sp),
        titleMedium = base.titleMedium.copy(fontWeight = FontWeight.SemiBold),
        titleSmall = base.titleSmall.copy(fontWeight = FontWeight.SemiBold),
        bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
        labelLarge = base.labelLarge.copy(fontWeight = FontWeight.SemiBold, fontSize = 14.sp),
    )
}

/**
 * Themes contenido for the given modo and paleta; paleta goes straight to Paletas.de, so any
 * handling of unknown names happens there. Example: modo "oscuro" gives oscuro = true, the dark
 * scheme from Paletas, DatosOscuro for the data colors, and both isAppearanceLight flags set to
 * false.
 */
@Composable
fun BeltafenGoTheme(
    modo: String = "sistema", // "sistema" | "claro" | "oscuro"
    paleta: String = "beltafen",
    contenido: @Composable () -> Unit,
) {
    // Any other modo, including an empty or misspelled one, falls back to the system
    // setting.
    val oscuro = when (modo) {
        "claro" -> false
        "oscuro" -> true
        else -> isSystemInDarkTheme()
    }

    // Only the color scheme depends on paleta; a different paleta leaves DatosClaro/DatosOscuro,
    // the typography and the shapes unchanged.
    val esquema = Paletas.de(paleta).esquema(oscuro)

    // Ajusta los iconos de las barras del sistema al modo activo.
    val contexto = LocalContext.current
    // SideEffect runs after every successful recomposition, so the bar appearance follows oscuro
    // whenever it changes, including a system switch while modo is "sistema".
    SideEffect {
        // When the context is not an Activity, such as a ContextWrapper around one, the block
        // returns without touching the bars.
        val ventana = contexto as? Activity ?: return@SideEffect
        val ctrl = WindowCompat.getInsetsController(ventana.window, ventana.window.decorView)
        // True asks for dark icons suited to a light bar, so light mode gets dark icons and dark
        // mode light ones; both bars are set from the same flag.
        ctrl.isAppearanceLightStatusBars = !oscuro
        ctrl.isAppearanceLightNavigationBars = !oscuro
    }

    // These are static locals, so a mode change recomposes the whole content subtree. The provider
    // wraps MaterialTheme, so content sees both the data colors and the Material theme values.
    CompositionLocalProvider(
        LocalColoresDatos provides if (oscuro) DatosOscuro else DatosClaro,
        LocalEsOscuro provides oscuro,
    ) {
        // Shapes are built on each recomposition rather than kept in a top-level value like the
        // typography; the corner radii grow from 8 to 28 dp across the five size levels.
        MaterialTheme(
            colorScheme = esquema,
            typography = TipografiaBeltafen,
            shapes = Shapes(
                extraSmall = RoundedCornerShape(8.dp),
                small = RoundedCornerShape(12.dp),
                medium = RoundedCornerShape(18.dp),
                large = RoundedCornerShape(24.dp),
                extraLarge = RoundedCornerShape(28.dp),
            ),
            content = contenido,
        )
    }
}
