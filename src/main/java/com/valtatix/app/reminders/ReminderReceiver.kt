package com.valtatix.app.reminders

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valtatix.app.data.DoseStatus
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.appContainer
import java.time.LocalDateTime
import kotlinx.coroutines.launch

/**
 * Entry point for the reminder timer firing and for notification actions
 * (take, skip, silence, snooze, repeat, snoozed, test).
 */
class ReminderReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    val container = context.appContainer
    val actions = container.doseActions
    // The dose key travels in the intent data, which PendingIntent matching compares, unlike
    // extras. A missing key makes every dose action a no-op.
    val key = intent.data?.toDoseKey()
    // Intents without an attempt extra count as attempt 0.
    val attempt = intent.getIntExtra(EXTRA_ATTEMPT, 0)

    // goAsync keeps the broadcast alive past onReceive until finish(); the finally block ensures
    // finish() runs even if an action throws.
    val pending = goAsync()
    container.scope.launch {
      try {
        when (intent.action) {
          ACTION_REMINDER -> intent.getStringExtra(EXTRA_AT)?.let {
            // The text comes from LocalDateTime.toString() in reminderIntent, so ISO parsing reads
            // it back.
            onReminder(context, LocalDateTime.parse(it))
          }
          ACTION_REPEAT, ACTION_SNOOZED, ACTION_TEST -> key?.let {
            actions.pendingDose(it)?.let { dose -> actions.alert(dose, attempt) }
          }
          ACTION_TAKE -> key?.let { actions.setStatus(it, DoseStatus.TAKEN) }
          ACTION_SKIP -> key?.let { actions.setStatus(it, DoseStatus.SKIPPED) }
          ACTION_SNOOZE -> key?.let { actions.snooze(it) }
          ACTION_SILENCE -> key?.let { actions.silence(it, attempt) }
        }
      } finally {
        pending.finish()
      }
    }
  }

  /** Handles the reminder timer firing for the time [at]. */
  private suspend fun onReminder(context: Context, at: LocalDateTime) {
    val container = context.appContainer
    val actions = container.doseActions
    // Alert every dose still pending at this time.
    for (dose in actions.pendingDosesAt(at.toLocalDate(), at.toLocalTime())) {
      actions.alert(dose, attempt = 0)
    }
    // Schedule the next reminders from this time, or from now if that is later.
    container.scheduler.rescheduleAll(maxOf(at, LocalDateTime.now()))
  }

  /**
   * FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so only one reminder time
   * is held at once.
   */
  companion object {
    private const val EXTRA_AT = "at"
    private const val EXTRA_ATTEMPT = "attempt"

    const val ACTION_REMINDER = "com.valtatix.app.REMINDER"
    const val ACTION_TAKE = "com.valtatix.app.TAKE"
    const val ACTION_SKIP = "com.valtatix.app.SKIP"
    const val ACTION_SNOOZE = "com.valtatix.app.SNOOZE"
    const val ACTION_SILENCE = "com.valtatix.app.SILENCE"

    // These three re-alert a still-pending dose with the given attempt.
    const val ACTION_REPEAT = "com.valtatix.app.REPEAT"

    const val ACTION_SNOOZED = "com.valtatix.app.SNOOZED"

    const val ACTION_TEST = "com.valtatix.app.TEST"

    private fun reminderBaseIntent(context: Context): Intent =
      Intent(context, ReminderReceiver::class.java).setAction(ACTION_REMINDER)

    /** Alarm self-intent: "reminders due at this time". */
    fun reminderIntent(context: Context, at: LocalDateTime): PendingIntent =
      PendingIntent.getBroadcast(
        context,
        0,
        reminderBaseIntent(context).putExtra(EXTRA_AT, at.toString()),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
      )

    /**
     * Extras are ignored when matching, so this finds the intent made by reminderIntent for any
     * time. Returns null when none exists.
     */
    fun existingReminderIntent(context: Context): PendingIntent? =
      PendingIntent.getBroadcast(
        context,
        0,
        reminderBaseIntent(context),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
      )

    /**
     * Distinct action and data give each dose and action its own PendingIntent, even though all
     * use request code 0.
     */
    private fun doseIntent(context: Context, action: String, key: DoseKey): Intent =
      Intent(context, ReminderReceiver::class.java)
        .setAction(action)
        .setData(key.toUri())

    /** Notification-action intent: "the user did X to this dose". */
    fun pendingIntent(
      context: Context,
      action: String,
      key: DoseKey,
      attempt: Int = 0
    ): PendingIntent =
      PendingIntent.getBroadcast(
        context,
        0,
        doseIntent(context, action, key).putExtra(EXTRA_ATTEMPT, attempt),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
      )

    /**
     * Matches pendingIntent for the same action and key whatever its attempt, or returns null.
     */
    fun existingIntent(context: Context, action: String, key: DoseKey): PendingIntent? =
      PendingIntent.getBroadcast(
        context,
        0,
        doseIntent(context, action, key),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
      )
  }
}
