/*
 * Shows a card of app-wide settings: a sound switch, a theme choice and switches for 3D effects
 * and delete confirmation. Each control reads its current value from the settings parameter and
 * writes changes through the settings repository in a coroutine. The screen itself holds no state,
 * so a control only shows a new value once the caller passes in updated settings.
 */
package com.valtatix.app.ui.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.valtatix.app.appContainer
import com.valtatix.app.data.Settings
import com.valtatix.app.data.ThemeMode
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.staggeredEntrance
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import kotlinx.coroutines.launch

/** Paramètres "vie de l'app" : sons, apparence, relief 3D, confirmations. */
@Composable
internal fun GeneralSettingsScreen(
    contentPadding: PaddingValues,
    settings: Settings,
    onBack: () -> Unit,
) {
    val repo = LocalContext.current.appContainer.settings
    // This scope is tied to the composition, so a write still pending when the screen leaves is
    // cancelled along with it.
    val scope = rememberCoroutineScope()
    val sounds = LocalSounds.current

    // Joue le son de tap puis enregistre le réglage en arrière-plan.
    fun save(action: suspend () -> Unit) {
        sounds.play(Sound.TAP)
        scope.launch { action() }
    }

    ScrollingPage(contentPadding) {
        SubScreenHeader("Paramètres", onBack)

        DepthCard(Modifier.fillMaxWidth().staggeredEntrance(0)) {
            // This switch does not use save. When turning sound on, it enables the player locally
            // right away so the confirmation sound plays before the stored value changes. Turning
            // it off only writes to the repository.
            SwitchRow("🔊 Sons de l'interface", "Petits sons lors des actions", settings.soundEnabled) {
                scope.launch { repo.setSoundEnabled(it) }
                if (it) {
                    sounds.enabled = true
                    sounds.play(Sound.TAKEN)
                }
            }
            HorizontalDivider(Modifier.padding(vertical = 12.dp))

            Text("🎨 Apparence", style = MaterialTheme.typography.titleMedium)
            // Each pair links a theme mode to its label. The entry equal to settings.themeMode is
            // the one shown as selected.
            Choices(
                listOf(ThemeMode.SYSTEM to "Auto", ThemeMode.LIGHT to "Clair", ThemeMode.DARK to "Sombre"),
                settings.themeMode,
            ) { mode -> save { repo.setThemeMode(mode) } }

            HorizontalDivider(Modifier.padding(vertical = 12.dp))
            // The subtitle describes the current state, so it switches text as soon as the new
            // setting comes back.
            SwitchRow(
                "✨ Effets 3D",
                if (settings.effects3d) "Relief, ombres et boutons qui s'enfoncent" else "Style plat, sans relief ni ombres",
                settings.effects3d,
            ) { save { repo.setEffects3d(it) } }

            HorizontalDivider(Modifier.padding(vertical = 12.dp))
            SwitchRow(
                "🗑️ Confirmer les suppressions",
                if (settings.confirmDelete) "Une question est posée avant de supprimer" else "Suppression immédiate, avec « Annuler » pendant quelques secondes",
                settings.confirmDelete,
            ) { save { repo.setConfirmDelete(it) } }
        }
    }
}
