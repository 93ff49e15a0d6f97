package com.valtatix.app.ui.emergency

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.valtatix.app.R
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.domain.Medication
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.sound.SoundPlayer
import com.valtatix.app.ui.theme.LocalDarkTheme

private fun onCreateImage(
    sounds: SoundPlayer,
    viewModel: EmergencyViewModel,
    current: EmergencyCard,
    medications: State<List<Medication>>,
) {
    sounds.play(Sound.TAP)
    // Medications are read from state at click time, so the latest list is used.
    viewModel.createImage(current, emergencyMedications(medications))
}

private fun onPreparePdf(
    sounds: SoundPlayer,
    viewModel: EmergencyViewModel,
    current: EmergencyCard,
    medications: State<List<Medication>>,
) {
    sounds.play(Sound.TAP)
    viewModel.preparePdf(current, emergencyMedications(medications), false)
}

private fun onPreparePdfAlternate(
    sounds: SoundPlayer,
    viewModel: EmergencyViewModel,
    current: EmergencyCard,
    medications: State<List<Medication>>,
) {
    sounds.play(Sound.TAP)
    // The true flag selects the alternate PDF layout; onPreparePdf passes false.
    viewModel.preparePdf(current, emergencyMedications(medications), true)
}

private fun onClosePreview(
    viewModel: EmergencyViewModel,
    confirmWallpaper: MutableState<Boolean>,
) {
    // Resets the wallpaper confirmation first so it does not reappear on the next preview.
    setConfirmWallpaper(confirmWallpaper, false)
    viewModel.closePreview()
}

@Composable
private fun WallpaperButton(
    viewModel: EmergencyViewModel,
    confirmWallpaper: MutableState<Boolean>,
) {
    TextButton(
        onClick = remember(confirmWallpaper, viewModel) {
            {
                // Clears the confirmation before the request so the dialog does not stay open
                // while the wallpaper is set.
                setConfirmWallpaper(confirmWallpaper, false)
                viewModel.setLockScreenWallpaper()
            }
        },
    ) { Text(stringResource(R.string.emergency_wallpaper_set)) }
}

private fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

@Composable
private fun HighContrast(content: @Composable () -> Unit) {
    val base = MaterialTheme.typography
    // Remembered per base typography so the enlarged copy is rebuilt only when the theme's
    // typography changes.
    val typography = remember(base) {
        base.copy(
            titleLarge = base.titleLarge.copy(fontSize = 28.sp),
            titleMedium = base.titleMedium.copy(fontSize = 23.sp, fontWeight = FontWeight.Bold),
            bodyLarge = base.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp),
            bodyMedium = base.bodyMedium.copy(fontSize = 18.sp, lineHeight = 24.sp),
            labelLarge = base.labelLarge.copy(fontSize = 21.sp),
        )
    }
    // LocalDarkTheme is forced false so children that read it match the light high-contrast scheme
    // rather than the system setting.
    CompositionLocalProvider(
        LocalDarkTheme provides false,
        LocalContentColor provides Color.Black,
    ) {
        MaterialTheme(colorScheme = HighContrastColors, typography = typography, content = content)
    }
}

@Composable
private fun KeepScreenOnWithDarkIcons() {
    val view = LocalView.current
    // Keyed on the view, so a new view disposes the old effect and restores its state before
    // applying again.
    DisposableEffect(view) {
        view.keepScreenOn = true
        val activity = findActivity(view.context)
        val controller = activity?.window?.let { WindowCompat.getInsetsController(it, view) }
        // Saved before being overwritten so onDispose can put back what the screen found; null
        // only when there is no controller.
        val previousStatusIcons = controller?.isAppearanceLightStatusBars
        val previousNavIcons = controller?.isAppearanceLightNavigationBars
        // Dark icons are forced because HighContrast always draws on a white background whatever
        // the app theme.
        controller?.isAppearanceLightStatusBars = true
        controller?.isAppearanceLightNavigationBars = true
        onDispose {
            // Restore the screen-on flag and the bar icon appearance that was active before
            view.keepScreenOn = false
            // Falls back to dark icons off when nothing was saved, which only happens when the
            // controller is also null, so the write does nothing.
            controller?.isAppearanceLightStatusBars = previousStatusIcons ?: false
            controller?.isAppearanceLightNavigationBars = previousNavIcons ?: false
        }
    }
}

/**
 * Walks the ContextWrapper chain, since the view's context may wrap the Activity; returns null
 * when the chain ends without one.
 */
private fun findActivity(context: Context): Activity? {
    var current = context
    while (current !is Activity) {
        current = (current as? ContextWrapper)?.baseContext ?: return null
    }
    return current
}

private val HighContrastColors = lightColorScheme(
    primary = Color(0xFF002060),
    onPrimary = Color.White,
    primaryContainer = Color.White,
    onPrimaryContainer = Color.Black,
    secondary = Color.Black,
    onSecondary = Color.White,
    tertiary = Color(0xFF694700),
    onTertiary = Color.White,
    background = Color.White,
    onBackground = Color.Black,
    surface = Color.White,
    onSurface = Color.Black,
    surfaceVariant = Color(0xFFE0E0E0),
    onSurfaceVariant = Color.Black,
    outline = Color(0xFF1A1A1A),
    error = Color(0xFF8B0000),
    onError = Color.White,
)
