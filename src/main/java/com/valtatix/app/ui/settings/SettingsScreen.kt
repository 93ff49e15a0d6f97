package com.valtatix.app.ui.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.staggeredEntrance
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound

/** The pages of the Réglages tab; [route] is each page's navigation route. */
enum class SettingsPage(val route: String, val title: String, val description: String) {
    GENERAL("settings/general", "⚙️ Paramètres", "Sons, apparence, effets 3D, confirmations"),
    REMINDERS("settings/reminders", "🔔 Rappels", "Alarme ou notification, relances, test"),
    DATA("settings/data", "🗂️ Données", "Informations légales, effacement des données"),
    ABOUT("about", "💖 À propos", "Crédits et nouveautés"),
}

/** The Réglages tab: one link per [SettingsPage]. */
@Composable
fun SettingsScreen(contentPadding: PaddingValues, onOpen: (SettingsPage) -> Unit) {
    val sounds = LocalSounds.current
    ScrollingPage(contentPadding) {
        Text("Réglages", style = MaterialTheme.typography.headlineMedium)
        SettingsPage.entries.forEachIndexed { index, page ->
            DepthCard(Modifier.fillMaxWidth().staggeredEntrance(index)) {
                LinkRow(page.title, page.description) {
                    sounds.play(Sound.TAP)
                    onOpen(page)
                }
            }
        }
    }
}
