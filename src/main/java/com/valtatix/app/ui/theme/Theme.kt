package com.valtatix.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.valtatix.app.data.ThemeMode

// Colores para la identificación de cada medicamento.
val MedColors = listOf(
    Color(0xFF2F7DF6), // Azul
    Color(0xFFFF6B6B), // Coral suave
    Color(0xFF22B573), // Verde
    Color(0xFFFFA62B), // Naranja
    Color(0xFF9B5DE5), // Violeta
    Color(0xFF00B8D9), // Turquesa
    Color(0xFFF15BB5), // Rosa
    Color(0xFF8D6E63)  // Marrón
)

// Iconos grandes y claros, con significado visual simple.
val MedIcons = listOf(
    "\uD83D\uDC8A", // Pastilla
    "\uD83D\uDC89", // Inyección
    "\uD83E\uDDF4", // Pomo
    "\uD83D\uDCA7", // Gotas
    "\uD83C\uDF3F", // Hoja / herbolario
    "\u2764\uFE0F", // Corazón
    "\u2600\uFE0F", // Sol (mañana)
    "\uD83C\uDF19", // Luna (noche)
    "\uD83E\uDE79", // Curitas
    "\uD83C\uDF6F"  // Miel
)

// Paleta clara.
private val LightColors = lightColorScheme(
    primary = Color(0xFF2F7DF6),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDCE8FF),
    onPrimaryContainer = Color(0xFF0B3A8C),
    secondary = Color(0xFF2F7DF6),
    secondaryContainer = Color(0xFFDCE8FF),
    onSecondaryContainer = Color(0xFF0B3A8C),
    tertiary = Color(0xFF22B573),
    background = Color(0xFFF3F6FB),
    onBackground = Color(0xFF1A2233),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF1A2233),
    surfaceVariant = Color(0xFFE6ECF5),
    onSurfaceVariant = Color(0xFF5A6478),
    error = Color(0xFFE5484D),
    surfaceContainer = Color(0xFFEFF3F9),
    surfaceContainerHigh = Color(0xFFE9EEF6),
    surfaceContainerHighest = Color(0xFFE3E9F2),
    surfaceContainerLow = Color(0xFFF7F9FC),
    surfaceContainerLowest = Color.White,
)

// Paleta oscura.
private val DarkColors = darkColorScheme(
    primary = Color(0xFF5B9BFF),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF23385E),
    onPrimaryContainer = Color(0xFFD6E4FF),
    secondary = Color(0xFF5B9BFF),
    secondaryContainer = Color(0xFF23385E),
    onSecondaryContainer = Color(0xFFD6E4FF),
    tertiary = Color(0xFF3DD68C),
    background = Color(0xFF10141C),
    onBackground = Color(0xFFE8ECF3),
    surface = Color(0xFF1C2330),
    onSurface = Color(0xFFE8ECF3),
    surfaceVariant = Color(0xFF28303F),
    onSurfaceVariant = Color(0xFFA7B0C0),
    error = Color(0xFFFF6B6B),
    surfaceContainer = Color(0xFF1C2330),
    surfaceContainerHigh = Color(0xFF232B3A),
    surfaceContainerHighest = Color(0xFF2A3344),
    surfaceContainerLow = Color(0xFF161C27),
    surfaceContainerLowest = Color(0xFF0C1016),
)

// Escala de lectura más grande y legible.
private val base = Typography()
/**
 * Only the listed styles change; every other style keeps the Material 3 default values from base.
 */
private val AppTypography = base.copy(
    displaySmall = base.displaySmall.copy(fontWeight = FontWeight.Bold),
    headlineMedium = base.headlineMedium.copy(fontSize = 30.sp, fontWeight = FontWeight.Bold),
    titleLarge = base.titleLarge.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold),
    titleMedium = base.titleMedium.copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = base.bodyLarge.copy(fontSize = 18.sp),
    bodyMedium = base.bodyMedium.copy(fontSize = 16.sp),
    labelLarge = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
)

/** Modo oscuro expuesto por el Theme, para que los componentes sepan qué paleta usar. */
val LocalDarkTheme = staticCompositionLocalOf { false }

/**
 * Interruptor global de los efectos 3D; si false, no se dibujan. Activado por defecto.
 */
val LocalEffects3D = staticCompositionLocalOf { true }

/** Color asignado a un medicamento según su índice. */
fun medColor(index: Int): Color = MedColors[index.mod(MedColors.size)]

/** ¿La app debe mostrarse oscura ahora mismo? Según el modo: Automático / Claro / Oscuro. */
@Composable
fun ThemeMode.isDark(): Boolean = when (this) {
    // SYSTEM follows the device setting and recomposes when it changes; LIGHT and DARK ignore it.
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
}

/**
 * Callers resolve the mode first, e.g. ValtaTixTheme(mode.isDark()), because isDark is composable
 * and may read the system setting.
 */
@Composable
fun ValtaTixTheme(dark: Boolean, effects3d: Boolean = true, content: @Composable () -> Unit) {
    // El Theme decide la paleta; LocalDarkTheme propaga ese mismo valor a los componentes
    // y LocalEffects3D propaga el interruptor de efectos 3D.
    CompositionLocalProvider(LocalDarkTheme provides dark, LocalEffects3D provides effects3d) {
        // MaterialTheme sits inside the provider, so content sees the same dark flag in
        // LocalDarkTheme that picked the palette here.
        MaterialTheme(
            colorScheme = if (dark) DarkColors else LightColors,
            typography = AppTypography,
            content = content
        )
    }
}
