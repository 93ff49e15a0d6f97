package com.valtatix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.valtatix.app.ui.sound.localSounds
import com.valtatix.app.ui.theme.ValtaTixTheme
import com.valtatix.app.ui.theme.isDark

/**
 * Activité hébergeant l'interface Compose et la navigation.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first call sets edge-to-edge before settings load; the effect below restyles the
        // bars once the theme is known.
        enableEdgeToEdge()

        val container = appContainer

        setContent {
            // A null initial value lets the UI tell "not loaded yet" apart from real settings, so
            // the wrong theme never flashes.
            val settings by container.settings.settings.collectAsStateWithLifecycle(initialValue = null)
            val configured = settings
            // Rien n'est affiché tant que les réglages ne sont pas chargés.
            if (configured != null) {
                val dark = isDark(configured.themeMode)

                // Synchronise les barres système avec le thème.
                DisposableEffect(dark) {
                    val style = SystemBarStyle.auto(
                        android.graphics.Color.TRANSPARENT,
                        android.graphics.Color.TRANSPARENT,
                    ) { dark }
                    enableEdgeToEdge(statusBarStyle = style, navigationBarStyle = style)
                    // Nothing to undo; the key `dark` reruns the effect on every theme switch.
                    onDispose {}
                }

                ValtaTixTheme(darkTheme = dark, effects3d = configured.effects3d) {
                    CompositionLocalProvider(localSounds provides container.sounds) {
                        ValtaTixNavigation(settings = configured)
                    }
                }
            }
        }
    }
}
