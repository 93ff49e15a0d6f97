package com.valtatix.app.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.valtatix.app.MainActivity
import com.valtatix.app.data.MedicationRepository
import com.valtatix.app.data.ReminderMode
import com.valtatix.app.data.SettingsRepository
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.domain.nextReminder
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.first

/**
 * Arms the alarms of [ReminderReceiver]: one main alarm for the next reminder time, plus the
 * per-dose follow-ups (repeat, snooze, silence) and the test reminder.
 */
class ReminderScheduler(
    private val context: Context,
    private val repository: MedicationRepository,
    private val settings: SettingsRepository,
) {
    private val alarms = context.getSystemService(AlarmManager::class.java)

    /** Arms the main alarm at the next dose time after [from], or cancels it when there is none. */
    suspend fun rescheduleAll(from: LocalDateTime = LocalDateTime.now()) {
        // A single main alarm, for the earliest upcoming dose among the active medications.
        val next = nextReminder(repository.getActive(), from)
        if (next == null) cancelMainAlarm() else set(next, ReminderReceiver.reminderIntent(context, next))
    }

    fun cancelMainAlarm() {
        // Null means no main alarm is armed, so there is nothing to cancel.
        ReminderReceiver.existingReminderIntent(context)?.let(::cancel)
    }

    fun cancelFollowUps(key: DoseKey) {
        // Only this dose's follow-ups are cancelled; the shared main alarm is untouched.
        listOf(ReminderReceiver.ACTION_REPEAT, ReminderReceiver.ACTION_SNOOZED, ReminderReceiver.ACTION_SILENCE)
            .forEach { action -> ReminderReceiver.existingIntent(context, action, key)?.let(::cancel) }
    }

    suspend fun snooze(key: DoseKey, minutes: Int) =
        set(LocalDateTime.now().plusMinutes(minutes.toLong()), ReminderReceiver.pendingIntent(context, ReminderReceiver.ACTION_SNOOZED, key))

    suspend fun scheduleSilence(key: DoseKey, at: LocalDateTime, attempt: Int) =
        set(at, ReminderReceiver.pendingIntent(context, ReminderReceiver.ACTION_SILENCE, key, attempt))

    suspend fun scheduleRepeat(key: DoseKey, at: LocalDateTime, attempt: Int) =
        set(at, ReminderReceiver.pendingIntent(context, ReminderReceiver.ACTION_REPEAT, key, attempt))

    fun canScheduleExact(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarms.canScheduleExactAlarms()

    /** A test reminder 10 s from now, for medication id -1. */
    suspend fun scheduleTest() {
        // Whole seconds keep the time in the key, and in its Uri, free of fractions.
        val at = LocalDateTime.now().plusSeconds(10).truncatedTo(ChronoUnit.SECONDS)
        // Id -1 matches the medication of testDose.
        val key = DoseKey(-1L, at.toLocalDate(), at.toLocalTime())
        set(at, ReminderReceiver.pendingIntent(context, ReminderReceiver.ACTION_TEST, key))
    }

    /**
     * Alarm mode uses an alarm clock, which also wakes the device from idle; notification mode an
     * exact wake-up. Without the exact-alarm permission the system may shift the time a little.
     */
    private suspend fun set(at: LocalDateTime, intent: PendingIntent) {
        val millis = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        when {
            // Without exact-alarm permission, an inexact alarm that may still fire while the
            // device is idle.
            !canScheduleExact() -> alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, intent)
            // The mode is read at each call, so a mode change only affects alarms set afterwards.
            settings.settings.first().reminderMode == ReminderMode.ALARM ->
                alarms.setAlarmClock(AlarmManager.AlarmClockInfo(millis, openApp()), intent)
            else -> alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, intent)
        }
    }

    private fun cancel(intent: PendingIntent) {
        alarms.cancel(intent)
        // Cancelling the PendingIntent as well makes later lookups for it return null.
        intent.cancel()
    }

    /**
     * The show intent of the alarm clock, opened when the user taps the alarm in the system's
     * clock display.
     */
    private fun openApp(): PendingIntent = PendingIntent.getActivity(
        context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE,
    )
}
