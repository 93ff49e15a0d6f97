/*
 * Turns the device's notification, exact-alarm, battery, background, do-not-disturb and
 * alarm-volume state into one ReminderHealth value, and builds the settings intents that can fix
 * each failing item. check reads system services on every call and hands the notification and
 * exact-alarm parts to the passed Notifier and ReminderScheduler. In any mode other than ALARM,
 * the full-screen and alarm-volume items count as satisfied. Intent builders whose screen only
 * exists on newer API levels return the app-details intent on older levels. oemGuide picks
 * guidance text and component names from Build.MANUFACTURER, and openOemSettings tries those
 * components in order before falling back to app details.
 */
package com.valtatix.app.reminders

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.valtatix.app.data.ReminderMode
import kotlin.math.roundToInt

/**
 * Permission/health checks and the matching system-settings intents for the
 * reminder mechanism. Deep links that only exist on newer API levels fall back
 * to the generic app-details screen.
 */
object ReminderPermissions {

    /**
     * Full health snapshot for the given reminder configuration.
     * [vibrate] is passed through to the channel audibility check.
     */
    fun check(
        context: Context,
        notifier: Notifier,
        scheduler: ReminderScheduler,
        mode: ReminderMode,
        vibrate: Boolean
    ): ReminderHealth {
        // Only ALARM counts as alarm mode; every other ReminderMode gets the lighter requirements
        // below.
        val alarm = mode == ReminderMode.ALARM
        val nm = context.getSystemService(NotificationManager::class.java)
        // Read once so both DND comparisons see the same filter. For example, in a non-alarm mode
        // a PRIORITY or ALARMS filter makes the result false, while in ALARM mode those two pass
        // and only NONE fails.
        val dndFilter = nm.currentInterruptionFilter
        val pm = context.getSystemService(PowerManager::class.java)
        // A zero alarm-stream volume fails only in ALARM mode; raiseAlarmVolume below adjusts this
        // same stream.
        return ReminderHealth(
            notificationsGranted = notifier.canNotify(),
            exactAlarmAllowed = scheduler.canScheduleExact(),
            batteryExempt = pm.isIgnoringBatteryOptimizations(context.packageName),
            // Full-screen intents are only needed in alarm mode.
            fullScreenAllowed = !alarm || notifier.canUseFullScreen(),
            channelAudible = notifier.isChannelAudible(mode, vibrate),
            backgroundAllowed =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // isBackgroundRestricted only exists from API 28 (P), hence the version check.
                    !context.getSystemService(ActivityManager::class.java).isBackgroundRestricted
                } else {
                    // Below P this is not queried and is reported as allowed.
                    true
                },
            // DND is considered compatible when:
            // - no DND is active, or the filter is unknown;
            // - in alarm mode, any filter other than total silence (NONE).
            doNotDisturbCompatible =
                dndFilter == NotificationManager.INTERRUPTION_FILTER_ALL ||
                    dndFilter == NotificationManager.INTERRUPTION_FILTER_UNKNOWN ||
                    (alarm && dndFilter != NotificationManager.INTERRUPTION_FILTER_NONE),
            alarmStreamAudible = !alarm ||
                context.getSystemService(AudioManager::class.java)
                    .getStreamVolume(AudioManager.STREAM_ALARM) > 0
        )
    }

    /**
     * A package: scheme URI naming this app, which several per-app settings actions below take as
     * their data.
     */
    private fun packageUri(context: Context): Uri =
        Uri.parse("package:${context.packageName}")

    /**
     * A generic per-app screen, also used as the fallback by the version-gated builders and by
     * openOemSettings.
     */
    fun appDetails(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context))

    /**
     * Names the app through EXTRA_APP_PACKAGE instead of a data URI.
     */
    fun notificationSettings(context: Context): Intent =
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)

    /**
     * Opens one channel's page, so the caller supplies the channel id along with the package.
     */
    fun channelSettings(context: Context, channelId: String): Intent =
        Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .putExtra(Settings.EXTRA_CHANNEL_ID, channelId)

    /**
     * ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists from API 31 (S); older levels get app details.
     */
    fun exactAlarmSettings(context: Context): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent(
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                packageUri(context)
            )
        } else {
            appDetails(context)
        }

    /**
     * Has no version fallback; it asks the system directly to exempt this package from battery
     * optimizations.
     */
    fun batterySettings(context: Context): Intent =
        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri(context))

    /**
     * The full-screen intent permission page exists from API 34; below that, app details are
     * returned.
     */
    fun fullScreenSettings(context: Context): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Intent(
                Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                packageUri(context)
            )
        } else {
            appDetails(context)
        }

    /** Candidate "do not disturb" screens: the zen-mode page, then sound settings. */
    fun doNotDisturbSettings(): List<Intent> = listOf(
        Intent(Settings.ACTION_ZEN_MODE_SETTINGS),
        Intent(Settings.ACTION_SOUND_SETTINGS)
    )

    /**
     * Raises the alarm stream to 70% of its maximum (at least 1).
     * Returns true when the level change was issued without error.
     */
    fun raiseAlarmVolume(context: Context): Boolean = runCatching {
        // Any exception from here to setStreamVolume is caught by runCatching and becomes false.
        val am = context.getSystemService(AudioManager::class.java)
        // For example, a maximum of 7 gives 4.9, which rounds to 5. A maximum of 1 gives 0.7,
        // which rounds to 1. The floor of 1 keeps a tiny maximum from producing 0.
        val target = (am.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.7f)
            .roundToInt()
            .coerceAtLeast(1)
        // FLAG_SHOW_UI shows the system volume panel, so the user sees the new level.
        am.setStreamVolume(AudioManager.STREAM_ALARM, target, AudioManager.FLAG_SHOW_UI)
    }.isSuccess

    /**
     * Per-manufacturer background/battery guidance with candidate settings
     * screens, or null for manufacturers without a guide.
     */
    fun oemGuide(): OemGuide? {
        // Turns each "package/class" string into a ComponentName; a class part starting with a dot
        // is resolved against the package.
        fun screens(vararg flat: String) = flat.map { ComponentName.unflattenFromString(it)!! }
        // The manufacturer string is lowercased before matching. Several brand strings share one
        // guide, and any unlisted value yields null.
        return when (Build.MANUFACTURER.lowercase()) {
            "xiaomi", "poco", "redmi" -> OemGuide(
                "Xiaomi",
                "Sécurité → Autorisations → Démarrage automatique → activer MédiTime.\n" +
                    "Puis Paramètres → Applications → MédiTime → Économiseur de batterie → « Aucune restriction ».\n" +
                    "Dans les applis récentes, maintenez MédiTime et touchez le cadenas 🔒.",
                screens(
                    "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",
                    "com.miui.securitycenter/com.miui.powercenter.PowerSettings"
                )
            )
            "huawei", "honor" -> OemGuide(
                "Huawei / Honor",
                "Paramètres → Batterie → Lancement d'applications → MédiTime → « Gérer manuellement » → activer les 3 options.",
                screens(
                    "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity",
                    "com.huawei.systemmanager/.optimize.process.ProtectActivity",
                    "com.hihonor.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"
                )
            )
            "oppo", "realme", "oneplus" -> OemGuide(
                "Oppo / Realme / OnePlus",
                "Paramètres → Batterie → MédiTime → « Autoriser l'activité en arrière-plan » et « Démarrage automatique ».\n" +
                    "Dans les applis récentes, verrouillez MédiTime 🔒.",
                screens(
                    "com.coloros.safecenter/.permission.startup.StartupAppListActivity",
                    "com.coloros.safecenter/.startupapp.StartupAppListActivity",
                    "com.oppo.safe/.permission.startup.StartupAppListActivity",
                    "com.oneplus.security/.chainlaunch.view.ChainLaunchAppListActivity"
                )
            )
            "vivo", "iqoo" -> OemGuide(
                "Vivo",
                "Paramètres → Batterie → Consommation élevée en arrière-plan → activer MédiTime.\n" +
                    "Puis i Manager → Gestionnaire d'applis → Démarrage auto → activer MédiTime.",
                screens(
                    "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity",
                    "com.iqoo.secure/.ui.phoneoptimize.BgStartUpManager"
                )
            )
            "samsung" -> OemGuide(
                "Samsung",
                "Paramètres → Batterie → Limites d'utilisation en arrière-plan → « Applis jamais en veille » → ajouter MédiTime.\n" +
                    "Vérifiez aussi que MédiTime n'est pas dans « Applis en veille prolongée ».",
                screens(
                    "com.samsung.android.lool/com.samsung.android.sm.battery.ui.BatteryActivity",
                    "com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity"
                )
            )
            else -> null
        }
    }

    /** Launches the first candidate screen that starts, else app details. */
    fun openOemSettings(context: Context, guide: OemGuide) {
        // any stops at the first component whose startActivity does not throw, so later entries
        // are only tried after earlier ones fail, for example when the activity is absent on this
        // device. FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context.
        val launched = guide.screens.any { component ->
            runCatching {
                context.startActivity(
                    Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }.isSuccess
        }
        // Reached only when every candidate threw, or when the guide lists no screens.
        if (!launched) {
            // The fallback is also wrapped, so a failure here is swallowed and nothing opens.
            runCatching {
                context.startActivity(
                    appDetails(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

}
