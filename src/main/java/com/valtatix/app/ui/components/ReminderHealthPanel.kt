/*
 * Builds a Compose card that reports whether reminders can fire reliably and gives each failing
 * check a button that opens the matching system screen. rememberReminderHealth reads the reminder
 * mode and vibrate flag from the settings flow. It reruns ReminderPermissions.check when the
 * screen resumes, when those settings change, or when the caller bumps a refresh key.
 * ReminderHealthPanel owns that key and increments it after the notification permission result and
 * after a volume raise. HealthRow decides for each row whether to show it, collapse it or add a
 * fix button, and open tries fallback intents in turn.
 */
package com.valtatix.app.ui.components

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.valtatix.app.data.ReminderMode
import com.valtatix.app.appContainer
import com.valtatix.app.reminders.ReminderHealth
import com.valtatix.app.reminders.ReminderPermissions
import com.valtatix.app.ui.theme.StatusColors

/**
 * Tente chaque intent dans l'ordre et s'arrête dès qu'un s'ouvre ; les échecs
 * de lancement sont ignorés.
 */
private fun open(context: Context, vararg intents: Intent) {
    // Callers list the most specific screen first and a broader fallback last; if every launch
    // throws, nothing opens and the user sees no error.
    for (intent in intents) {
        // runCatching turns any throw from startActivity, such as ActivityNotFoundException when
        // no activity handles the intent, into a failure instead of crashing the click handler.
        val opened = runCatching { context.startActivity(intent) }.isSuccess
        if (opened) break
    }
}

/**
 * État de santé des rappels, recalculé à chaque retour au premier plan, quand
 * le mode ou le vibreur changent, et sur demande via [refreshKey].
 *
 * Les autorisations, volumes et réglages système n'émettent aucun signal
 * auquel Compose pourrait réagir : seul le cycle de vie (+ la clé de
 * rafraîchissement) peut les relire.
 */
@Composable
fun rememberReminderHealth(refreshKey: Int = 0): ReminderHealth {
    val context = LocalContext.current
    val app = context.appContainer
    // With initialValue null, the first composition has no settings, so the fallbacks below apply
    // (alarm mode, vibrate on) until the flow emits.
    val settings by app.settings.settings.collectAsStateWithLifecycle(initialValue = null)
    // Le mode et le vibreur déterminent le canal de notifications à tester.
    val mode = settings?.reminderMode ?: ReminderMode.ALARM
    val vibrate = settings?.vibrate ?: true
    // resumeTick exists only to be a key: each resume increments it, which invalidates the
    // remember below and forces a fresh check.
    var resumeTick by remember { mutableIntStateOf(0) }
    // Keyed on Unit, so the effect is set up once and fires on every resume, including the first
    // one after entering composition; the empty onPauseOrDispose is what the builder must return,
    // with nothing to undo.
    LifecycleResumeEffect(Unit) {
        resumeTick++
        onPauseOrDispose {}
    }
    // The check runs during composition once per distinct key combination; for example, toggling
    // vibrate reruns it because a different channel must be tested.
    return remember(resumeTick, mode, vibrate, refreshKey) {
        ReminderPermissions.check(context, app.notifier, app.scheduler, mode, vibrate)
    }
}

/**
 * Tableau de bord « mes rappels seront-ils fiables ? ».
 *
 * Une ligne par maillon de la chaîne de rappel, avec un bouton qui ouvre
 * directement le bon réglage système.
 *
 * @param compact `true` sur l'accueil : la carte n'apparaît que si quelque
 *   chose cloche, sans le bloc OEM ni le conseil final. `false` dans les
 *   réglages : la checklist complète.
 */
@Composable
fun ReminderHealthPanel(compact: Boolean, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val app = context.appContainer
    val settings by app.settings.settings.collectAsStateWithLifecycle(initialValue = null)
    val mode = settings?.reminderMode ?: ReminderMode.ALARM
    val vibrate = settings?.vibrate ?: true
    // Bumped by callbacks that change system state, so rememberReminderHealth recomputes right
    // away instead of waiting for the next resume.
    var refreshKey by remember { mutableIntStateOf(0) }
    val health = rememberReminderHealth(refreshKey)
    // Computed once while the panel stays composed; a null guide hides the brand-specific block
    // further down.
    val oem = remember { ReminderPermissions.oemGuide() }

    // In compact mode, the card disappears entirely once every check passes, and nothing below is
    // composed.
    if (compact && health.allGood) return

    // Une seule demande système ; ensuite le bouton ouvre les réglages de
    // notifications de l'appli.
    var askedOnce by rememberSaveable { mutableStateOf(false) }
    // The callback ignores granted or denied and just bumps refreshKey, because the health check
    // rereads the real permission state.
    val notificationsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { refreshKey++ }

    // alarmMode picks the channel title, adds the full-screen and alarm-volume rows, and changes
    // the Do Not Disturb wording.
    val alarmMode = mode == ReminderMode.ALARM

    DepthCard(modifier = modifier.fillMaxWidth()) {
        Text(
            if (health.allGood) "✅ Rappels fiables" else "⚠️ Rappels à sécuriser",
            style = MaterialTheme.typography.titleMedium,
        )
        if (!health.allGood) {
            Text(
                "Touchez chaque bouton : le téléphone risque sinon de bloquer vos rappels.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            HealthRow(
                title = "Notifications",
                subtitle = "Afficher les rappels",
                ok = health.notificationsGranted,
                compact = compact,
                onFix = {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !askedOnce) {
                        askedOnce = true
                        notificationsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        open(context, ReminderPermissions.notificationSettings(context))
                    }
                },
            )
            HealthRow(
                // Canal correspondant au mode et au vibreur actuels.
                title = if (alarmMode) "Canal « Alarmes de prise »" else "Canal « Rappels de prise »",
                subtitle = "Ne doit être ni désactivé ni silencieux",
                ok = health.channelAudible,
                compact = compact,
                fixLabel = "Régler",
                onFix = {
                    val channel = app.notifier.channelFor(mode, vibrate)
                    open(context, ReminderPermissions.channelSettings(context, channel))
                },
            )
            HealthRow(
                title = "Alarmes exactes",
                subtitle = "Sonner à l'heure pile",
                ok = health.exactAlarmAllowed,
                compact = compact,
                onFix = { open(context, ReminderPermissions.exactAlarmSettings(context)) },
            )
            HealthRow(
                title = "Batterie non limitée",
                subtitle = "Empêcher le téléphone d'endormir MédiTime",
                ok = health.batteryExempt,
                compact = compact,
                onFix = {
                    open(
                        context,
                        ReminderPermissions.batterySettings(context),
                        ReminderPermissions.appDetails(context),
                    )
                },
            )
            // Shown only in alarm mode and on Android 14 or later, where the full-screen intent
            // permission can be withheld from the app.
            if (alarmMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                HealthRow(
                    title = "Alarme plein écran",
                    subtitle = "Afficher l'alarme sur l'écran verrouillé",
                    ok = health.fullScreenAllowed,
                    compact = compact,
                    onFix = { open(context, ReminderPermissions.fullScreenSettings(context)) },
                )
            }
            // The background activity row exists only from Android 9 (API 28) onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                HealthRow(
                    title = "Activité en arrière-plan",
                    subtitle = "Batterie → « Aucune restriction » dans la fiche de l'appli",
                    ok = health.backgroundAllowed,
                    compact = compact,
                    fixLabel = "Ouvrir",
                    onFix = { open(context, ReminderPermissions.appDetails(context)) },
                )
            }
            if (alarmMode) {
                HealthRow(
                    title = "Volume des alarmes",
                    subtitle = "Le volume « Alarme » ne doit pas être à zéro",
                    ok = health.alarmStreamAudible,
                    compact = compact,
                    fixLabel = "Monter",
                    onFix = {
                        val raised = ReminderPermissions.raiseAlarmVolume(context)
                        if (!raised) open(context, Intent(Settings.ACTION_SOUND_SETTINGS))
                        refreshKey++
                    },
                )
            }
            HealthRow(
                title = "Mode « Ne pas déranger »",
                subtitle = if (alarmMode) {
                    "Actif en mode silence total : autorisez au moins les alarmes"
                } else {
                    "Actif : les notifications sont bloquées"
                },
                ok = health.doNotDisturbCompatible,
                compact = compact,
                fixLabel = "Régler",
                hideWhenOk = true,
                onFix = {
                    open(context, *ReminderPermissions.doNotDisturbSettings().toTypedArray())
                },
            )
        }

        // Le bloc OEM : dans les réglages seulement.
        if (!compact && oem != null) {
            // Saved across rotation, so expanded steps stay open; the state only exists while this
            // block is composed.
            var showSteps by rememberSaveable { mutableStateOf(false) }
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
            Text("📱 Téléphone ${oem.brand}", style = MaterialTheme.typography.titleMedium)
            Text(
                "Cette marque ferme parfois les applis en arrière-plan. Un réglage manuel est conseillé.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            AnimatedVisibility(visible = showSteps) {
                Text(
                    oem.steps,
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            Row(
                modifier = Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Toggles the step text, which AnimatedVisibility above expands or collapses, and
                // swaps the button label to match.
                TextButton(onClick = { showSteps = !showSteps }) {
                    Text(if (showSteps) "Masquer" else "Voir comment faire")
                }
                // The weighted spacer pushes the Open button to the row's end.
                Spacer(Modifier.weight(1f))
                PushButton(
                    "Ouvrir",
                    onClick = { ReminderPermissions.openOemSettings(context, oem) },
                    minHeight = 44.dp,
                )
            }
        }

        // Only the full checklist shows the force-stop warning; the compact card leaves it out to
        // stay short.
        if (!compact) {
            Text(
                "💡 N'utilisez jamais « Forcer l'arrêt » sur MédiTime : Android supprimerait " +
                    "alors ses rappels jusqu'à la prochaine ouverture.",
                modifier = Modifier.padding(top = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Une ligne de la checklist. Les lignes OK se replient sur l'accueil ; le
 * bouton n'apparaît que sur les lignes KO.
 *
 * [hideWhenOk] : la ligne est masquée dès qu'elle est OK, même hors accueil.
 */
@Composable
private fun HealthRow(
    title: String,
    subtitle: String,
    ok: Boolean,
    compact: Boolean,
    fixLabel: String = "Activer",
    hideWhenOk: Boolean = false,
    onFix: () -> Unit,
) {
    // A failing row always shows. A passing row shows only in the full checklist and only without
    // hideWhenOk; for example, ok=true, compact=false, hideWhenOk=false gives a green "✓ title"
    // with no subtitle and no button.
    if (ok && (compact || hideWhenOk)) return
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                (if (ok) "✓ " else "✗ ") + title,
                color = if (ok) StatusColors.taken else StatusColors.missed,
                style = MaterialTheme.typography.bodyLarge,
            )
            if (!ok) {
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // The fix button and its spacer appear only on failing rows; a passing row keeps its title
        // alone across the full width.
        if (!ok) {
            Spacer(Modifier.width(8.dp))
            PushButton(fixLabel, onClick = onFix, minHeight = 44.dp)
        }
    }
}
