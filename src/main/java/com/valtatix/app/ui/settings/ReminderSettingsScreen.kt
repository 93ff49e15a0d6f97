/*
 * Renders the reminder settings from the Settings snapshot passed in and writes every change
 * through the settings repository taken from the app container. Each control calls save, which
 * plays a tap sound and launches the write in a coroutine, so the UI never waits for storage.
 * Changing the reminder mode also reschedules every reminder through the container's scheduler. A
 * counter bumped on each resume forces the vibration check against the notifier to run again,
 * because the user can change channels in Android's settings. The sound link opens those Android
 * screens, with a fallback, and the test button asks the scheduler for a test reminder.
 */
package com.valtatix.app.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.valtatix.app.R
import com.valtatix.app.AppContainer
import com.valtatix.app.data.ReminderMode
import com.valtatix.app.data.Settings
import com.valtatix.app.appContainer
import com.valtatix.app.reminders.ReminderPermissions
import com.valtatix.app.ui.components.DepthCard
import com.valtatix.app.ui.components.PushButton
import com.valtatix.app.ui.components.ReminderHealthPanel
import com.valtatix.app.ui.components.staggeredEntrance
import com.valtatix.app.ui.sound.LocalSounds
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.theme.StatusColors
import kotlinx.coroutines.launch

/** Réglages des rappels : alarme ou notification, sonnerie, relance et vibration. */
@Composable
fun ReminderSettingsScreen(
    contentPadding: PaddingValues,
    settings: Settings,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val container = context.appContainer
    val repository = container.settings
    val scope = rememberCoroutineScope()
    val sounds = LocalSounds.current

    // L'état du canal peut changer depuis les réglages d'Android :
    // on relit le canal à chaque retour sur l'application.
    var channelCheck by remember { mutableIntStateOf(0) }
    // Runs on every resume, including the first one, so the counter changes each time the user
    // comes back from Android's settings; the pause callback is required by the API and has
    // nothing to undo here.
    LifecycleResumeEffect(Unit) {
        channelCheck++
        onPauseOrDispose { }
    }
    // Keyed on the counter as well as the two settings: without channelCheck, the cached result
    // would stay stale after a channel change made outside the app.
    val vibrationBlocked = remember(settings.reminderMode, settings.vibrate, channelCheck) {
        container.notifier.isVibrationBlocked(settings.reminderMode, settings.vibrate)
    }

    // The scope comes from rememberCoroutineScope, so a write still running when this screen
    // leaves composition is cancelled with it.
    fun save(action: suspend () -> Unit) {
        sounds.play(Sound.TAP)
        scope.launch { action() }
    }

    ScrollingPage(contentPadding) {
        SubScreenHeader("Rappels", onBack)

        DepthCard(
            modifier = Modifier.fillMaxWidth().staggeredEntrance(0),
        ) {
            Text("🔔 Rappels", style = MaterialTheme.typography.titleMedium)

            Label("Type de rappel")
            Choices(
                options = listOf(
                    ReminderMode.ALARM to "⏰ Alarme",
                    ReminderMode.NOTIFICATION to "🔔 Notification",
                ),
                selected = settings.reminderMode,
                onSelected = { save { repository.setReminderMode(it); container.scheduler.rescheduleAll() } },
            )
            Hint(
                text = if (settings.reminderMode == ReminderMode.ALARM) {
                    "Sonnerie d'alarme qui insiste et grand écran, même téléphone verrouillé ou en silencieux. La notification et ses boutons (« Pris », « Reporter », « Ignorer ») s'affichent aussi dans la barre de notifications."
                } else {
                    "Notification classique avec un son court et ses boutons (« Pris », « Reporter », « Ignorer »). Plus discret, mais plus facile à manquer."
                },
            )

            // Ring duration only matters for alarms; hiding it leaves ringSeconds unchanged in the
            // settings.
            AnimatedVisibility(visible = settings.reminderMode == ReminderMode.ALARM) {
                Column {
                    Label("Durée de la sonnerie")
                    Choices(
                        options = Settings.RING_CHOICES.map { it to durationLabel(it) },
                        selected = settings.ringSeconds,
                        onSelected = { save { repository.setRingSeconds(it) } },
                    )
                }
            }

            Label("Relancer si la prise n'est pas notée")
            Choices(
                options = Settings.REPEAT_COUNT_CHOICES.map {
                    // Zero means no repeat and is shown as "Non"; any other count, for example 3,
                    // is shown as "3×".
                    it to (if (it == 0) "Non" else "$it×")
                },
                selected = settings.repeatCount,
                onSelected = { save { repository.setRepeatCount(it) } },
            )
            // The interval is only offered when at least one repeat is chosen, but its stored
            // value is kept when hidden.
            AnimatedVisibility(visible = settings.repeatCount > 0) {
                Column {
                    Label("Toutes les…")
                    Choices(
                        options = Settings.REPEAT_EVERY_CHOICES.map { it to stringResource(R.string.duration_minutes, it) },
                        selected = settings.repeatEveryMinutes,
                        onSelected = { save { repository.setRepeatEveryMinutes(it) } },
                    )
                }
            }

            Label("Bouton « Reporter »")
            Choices(
                options = Settings.SNOOZE_CHOICES.map { it to stringResource(R.string.duration_minutes, it) },
                selected = settings.snoozeMinutes,
                onSelected = { save { repository.setSnoozeMinutes(it) } },
            )

            HorizontalDivider(Modifier.padding(vertical = 14.dp))
            val vibrateLabel = if (settings.vibrate) "Le téléphone vibre à chaque rappel"
            else "Pas de vibration : seulement le son"
            SwitchRow(
                title = "📳 Vibration",
                description = vibrateLabel,
                checked = settings.vibrate,
                onCheckedChange = { on -> save { repository.setVibrate(on) } },
            )
            // Shown only when the notifier reports that the channel for the current mode and
            // vibrate setting cannot vibrate.
            if (vibrationBlocked) {
                Hint(
                    "⚠️ La vibration est coupée dans les réglages d'Android pour ce type de rappel. Touchez « Son et vibration » pour la réactiver.",
                    color = StatusColors.missed,
                )
            }
            LinkRow(
                title = "🎵 Son et vibration",
                description = "Choisir la sonnerie et la vibration dans les réglages d'Android",
                onClick = { openSoundSettings(container, settings, context) },
            )

            HorizontalDivider(Modifier.padding(vertical = 14.dp))
            // The toast appears right away and does not wait for scheduleTest to finish in its
            // coroutine.
            PushButton(
                text = "Tester mes rappels",
                icon = Icons.Filled.Notifications,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    sounds.play(Sound.ADDED)
                    scope.launch { container.scheduler.scheduleTest() }
                    Toast.makeText(
                        context,
                        "Rappel de test dans 10\u00a0secondes.\nVerrouillez l'écran pour tester l'alarme plein écran.",
                        Toast.LENGTH_LONG,
                    ).show()
                },
            )
        }

        // Entrance index 1 follows the card's index 0.
        ReminderHealthPanel(false, Modifier.staggeredEntrance(1))
    }
}

/**
 * Ouvre les réglages d'Android du canal utilisé pour le type de rappel choisi,
 * ou à défaut les réglages de notification si le premier écran ne s'ouvre pas.
 */
private fun openSoundSettings(
    container: AppContainer,
    settings: Settings,
    context: Context,
) {
    // Uses the same mode and vibrate pair as the vibration check, so the screen opened is the
    // channel that warning refers to.
    val channel = container.notifier.channelFor(settings.reminderMode, settings.vibrate)
    // any stops at the first intent that starts without throwing, so the general notification
    // settings are tried only if the channel screen fails to open. runCatching turns a failure
    // such as ActivityNotFoundException into a result instead of a crash.
    val opened = listOf(
        ReminderPermissions.channelSettings(context, channel),
        ReminderPermissions.notificationSettings(context),
    ).any { intent -> runCatching { context.startActivity(intent) }.isSuccess }
    // Reached only when both startActivity calls threw.
    if (!opened) {
        Toast.makeText(context, "Les réglages de notification n'ont pas pu être ouverts.", Toast.LENGTH_LONG).show()
    }
}

/**
 * Marked composable because stringResource needs composition. Durations below one minute are shown
 * in seconds and the rest in whole minutes, using integer division: 30 gives the seconds string
 * with 30, while 90 gives the minutes string with 1, dropping the extra 30 seconds.
 */
@Composable
private fun durationLabel(seconds: Int): String = if (seconds < 60) {
    stringResource(R.string.duration_seconds, seconds)
} else {
    stringResource(R.string.duration_minutes, seconds / 60)
}
