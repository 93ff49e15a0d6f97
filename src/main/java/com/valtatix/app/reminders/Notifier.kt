/*
 * Builds and posts the app's notifications: dose reminders with take, snooze and skip actions,
 * which gain a silence action and a full-screen intent in alarm mode, plus low-stock alerts.
 * createChannels must run before anything is posted, because reminders go to the channel that
 * channelFor picks from the current settings. Each dose gets one notification id, taken from its
 * DoseKey hash, so showReminder, silence and cancelReminder all act on the same notification. The
 * can/is checks read back system and channel state for callers that report whether reminders can
 * ring.
 */
package com.valtatix.app.reminders

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.valtatix.app.MainActivity
import com.valtatix.app.R
import com.valtatix.app.data.Medication
import com.valtatix.app.data.ReminderMode
import com.valtatix.app.data.Settings
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.domain.ScheduledDose
import com.valtatix.app.domain.reminderTitle
import com.valtatix.app.ui.timeLabel

/**
 * Posts and cancels the reminder and low-stock notifications. A channel's sound and vibration
 * can't change once it exists, so there is one channel per reminder mode and vibrate choice.
 */
class Notifier(private val context: Context) {
    private val manager = context.getSystemService(NotificationManager::class.java)

    fun createChannels() {
        // Makes four reminder channels, two modes times two vibrate choices. For example, ALARM
        // with vibrate false gives "reminders_alarm_still".
        for (mode in ReminderMode.entries) for (vibrate in listOf(true, false)) {
            val alarm = mode == ReminderMode.ALARM
            val channel = NotificationChannel(
                channelFor(mode, vibrate),
                (if (alarm) "Alarmes de prise" else "Rappels de prise") + if (vibrate) "" else " (sans vibration)",
                NotificationManager.IMPORTANCE_HIGH,
            )
            // Only alarm channels get an explicit sound: the alarm ringtone, with alarm usage.
            // Notification-mode channels keep the system default sound.
            if (alarm) {
                channel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build(),
                )
                channel.setBypassDnd(true)
            }
            channel.enableVibration(vibrate)
            // Creating a channel whose id already exists only updates its name, so the sound and
            // vibration set here apply only to the first creation.
            manager.createNotificationChannel(channel)
        }
        manager.createNotificationChannel(
            NotificationChannel(LOW_STOCK_CHANNEL, "Stock bas", NotificationManager.IMPORTANCE_DEFAULT),
        )
    }

    fun channelFor(mode: ReminderMode, vibrate: Boolean): String =
        "reminders_${mode.name.lowercase()}_" + if (vibrate) "vibrate" else "still"

    /**
     * Reflects both the app-wide notification switch and, where the platform has one, the
     * notification permission.
     */
    fun canNotify(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * Before Android 14 no runtime check exists for full-screen intents, so it counts as allowed.
     */
    fun canUseFullScreen(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || manager.canUseFullScreenIntent()

    /** The channel exists, is not blocked and makes a sound. */
    fun isChannelAudible(mode: ReminderMode, vibrate: Boolean): Boolean {
        val channel = manager.getNotificationChannel(channelFor(mode, vibrate)) ?: return false
        // Below default importance a notification makes no sound, and a null sound means the
        // channel was set to silent.
        return channel.importance >= NotificationManager.IMPORTANCE_DEFAULT && channel.sound != null
    }

    /** Vibration is wanted but Android's settings for the channel turned it off. */
    fun isVibrationBlocked(mode: ReminderMode, vibrate: Boolean): Boolean {
        val channel = manager.getNotificationChannel(channelFor(mode, vibrate)) ?: return false
        // False when vibration isn't wanted or the channel doesn't exist.
        return vibrate && !channel.shouldVibrate()
    }

    fun showReminder(dose: ScheduledDose, settings: Settings, attempt: Int) {
        // The attempt number goes both into the title and into each action's PendingIntent.
        manager.notify(notificationId(dose.key), reminder(dose, settings, attempt, silent = false))
    }

    /** Re-posts the ringing reminder without sound; its actions stay. */
    fun silence(dose: ScheduledDose, settings: Settings, attempt: Int) {
        // Cancelling first ends the current alert, including the insistent ringing loop, before
        // the quiet copy is posted under the same id.
        manager.cancel(notificationId(dose.key))
        manager.notify(notificationId(dose.key), reminder(dose, settings, attempt, silent = true))
    }

    fun cancelReminder(key: DoseKey) = manager.cancel(notificationId(key))

    fun cancelAll() = manager.cancelAll()

    fun showLowStock(medication: Medication) {
        val notification = NotificationCompat.Builder(context, LOW_STOCK_CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("📦 Stock bas : ${medication.name}")
            .setContentText("Il reste ${medication.stock} unité(s). Pensez à renouveler votre traitement.")
            .setContentIntent(openApp(0))
            .setAutoCancel(true)
            .build()
        // The tag keeps low-stock ids apart from the untagged reminder ids. Each medicine has one
        // low-stock notification, replaced when it is posted again.
        manager.notify(LOW_STOCK_TAG, medication.id.toInt(), notification)
    }

    private fun reminder(dose: ScheduledDose, settings: Settings, attempt: Int, silent: Boolean): Notification {
        val key = dose.key
        val alarm = settings.reminderMode == ReminderMode.ALARM
        val med = dose.medication
        fun action(label: String, action: String) = NotificationCompat.Action(
            0, label, ReminderReceiver.pendingIntent(context, action, key, attempt),
        )
        val builder = NotificationCompat.Builder(context, channelFor(settings.reminderMode, settings.vibrate))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(reminderTitle(med, attempt, settings.repeatCount))
            .setContentText(listOf(med.dose, "Prévu à ${dose.time.timeLabel()}").filter { it.isNotBlank() }.joinToString(" · "))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(if (alarm) NotificationCompat.CATEGORY_ALARM else NotificationCompat.CATEGORY_REMINDER)
            .setContentIntent(openApp(notificationId(key)))
            .setSilent(silent)
            .addAction(action("Pris", ReminderReceiver.ACTION_TAKE))
            .addAction(action("Reporter", ReminderReceiver.ACTION_SNOOZE))
            .addAction(action("Ignorer", ReminderReceiver.ACTION_SKIP))
        // The full-screen intent and the Silence action are added only to the ringing alarm. The
        // silent copy has neither, so it doesn't relaunch the screen.
        if (alarm && !silent) {
            builder.setFullScreenIntent(openApp(notificationId(key)), true)
                .addAction(action("Silence", ReminderReceiver.ACTION_SILENCE))
        }
        return builder.build().apply {
            // An alarm keeps ringing until it is answered or silenced.
            if (alarm && !silent) flags = flags or Notification.FLAG_INSISTENT
        }
    }

    /**
     * The request code keeps each dose's content intent separate, and FLAG_UPDATE_CURRENT
     * refreshes the extras of an existing one.
     */
    private fun openApp(requestCode: Int): PendingIntent = PendingIntent.getActivity(
        context,
        requestCode,
        Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    /**
     * The same DoseKey always maps to the same id, which ties posting, silencing and cancelling
     * together.
     */
    private fun notificationId(key: DoseKey): Int = key.hashCode()

    private companion object {
        const val LOW_STOCK_CHANNEL = "low_stock"
        // It has the same text as the channel id, but it is passed to notify as a tag, not as a
        // channel.
        const val LOW_STOCK_TAG = "low_stock"
    }
}
