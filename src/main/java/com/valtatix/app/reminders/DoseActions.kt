package com.valtatix.app.reminders

import com.valtatix.app.data.DoseStatus
import com.valtatix.app.data.MedicationRepository
import com.valtatix.app.data.ReminderMode
import com.valtatix.app.data.SettingsRepository
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.domain.ScheduledDose
import com.valtatix.app.domain.dosesOn
import com.valtatix.app.domain.nextRepeatAt
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.coroutines.flow.first

/**
 * The shared reminder engine: handle a fire, then schedule the repeat for if it
 * goes unanswered (re-arming one for each later repeat too).
 */
class DoseActions(
    private val repository: MedicationRepository,
    private val notifier: Notifier,
    private val scheduler: ReminderScheduler,
    private val settings: SettingsRepository,
) {
    /**
     * Sets a dose status. A non-null status also cancels the reminder and its
     * follow-ups. When [MedicationRepository.setDoseStatus] returns null there is
     * no change to report, so no low-stock warning is shown.
     */
    suspend fun setStatus(key: DoseKey, status: DoseStatus?) {
        // A null status clears the record and leaves any pending reminder and follow-ups in place.
        if (status != null) {
            notifier.cancelReminder(key)
            scheduler.cancelFollowUps(key)
        }
        // The notification and follow-ups are already cancelled before this, even when no change
        // comes back.
        val change = repository.setDoseStatus(key, status) ?: return
        if (change.becameLowStock) notifier.showLowStock(change.medication)
    }

    /** Defer: cancelled occurrence plus a single snoozed follow-up. */
    suspend fun snooze(key: DoseKey) {
        // Both the shown reminder and any pending repeats are cleared, so only the snoozed
        // follow-up remains.
        notifier.cancelReminder(key)
        scheduler.cancelFollowUps(key)
        val minutes = settings.settings.first().snoozeMinutes
        scheduler.snooze(key, minutes)
    }

    suspend fun alert(dose: ScheduledDose, attempt: Int) {
        val prefs = settings.settings.first()
        notifier.showReminder(dose, prefs, attempt)

        val now = LocalDateTime.now()
        // In alarm mode, schedule the silencing after the ring duration.
        if (prefs.reminderMode == ReminderMode.ALARM) {
            // The silence carries the same attempt number as the alert it belongs to.
            scheduler.scheduleSilence(dose.key, now.plusSeconds(prefs.ringSeconds.toLong()), attempt)
        }

        // Test doses never chain repeats.
        if (dose.medication.id == -1L) return

        // A null result ends the chain, so no repeat is scheduled past the configured count.
        val next = nextRepeatAt(
            now,
            attempt,
            prefs.repeatEveryMinutes,
            prefs.repeatCount,
        )
        // Each repeat carries the next attempt number, which later feeds back in here.
        if (next != null) scheduler.scheduleRepeat(dose.key, next, attempt + 1)
    }

    /**
     * Silence a ringing alarm for a dose. A no-op if the dose is no longer
     * pending.
     */
    suspend fun silence(key: DoseKey, attempt: Int) {
        val dose = pendingDose(key) ?: return
        val prefs = settings.settings.first()
        notifier.silence(dose, prefs, attempt)
    }

    /**
     * Resolve a dose key back to a dose if it still needs alerting: real doses
     * must be unarchived and still without a status; test keys always resolve.
     * Null means it was resolved or archived since it was scheduled.
     */
    suspend fun pendingDose(key: DoseKey): ScheduledDose? {
        if (key.medicationId == -1L) return testDose(key.date, key.time)
        // A missing or archived medication yields null, so a stale alarm does nothing.
        val medication = repository.get(key.medicationId)?.takeIf { !it.archived } ?: return null
        if (repository.statusOf(key) != null) return null
        // This is null when the medication no longer has a dose at that date and time.
        return dosesOn(listOf(medication), key.date).firstOrNull { it.time == key.time }
    }

    /** All still-untaken active doses on [date] at [time]. */
    suspend fun pendingDosesAt(date: LocalDate, time: LocalTime): List<ScheduledDose> =
        dosesOn(repository.getActive(), date)
            .filter { it.time == time && repository.statusOf(it.key) == null }
}
