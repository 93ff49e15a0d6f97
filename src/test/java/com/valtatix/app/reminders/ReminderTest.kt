/*
 * Drives the reminder pipeline under Robolectric: medicines are saved and rescheduled, then the
 * pending intents held by AlarmManager are fired by hand and the resulting notifications and
 * follow-up alarms are checked. Alarms are told apart by their saved intent's action, and their
 * trigger times are turned into local date-times for comparison. Effects of a sent intent show up
 * later, so each is awaited with eventually before asserting. Notification actions go back through
 * ReminderReceiver, which updates dose logs and stock in the repository.
 */
package com.valtatix.app.reminders

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.valtatix.app.FreshSettings
import com.valtatix.app.ValtaTixApp
import com.valtatix.app.container
import com.valtatix.app.data.DoseStatus
import com.valtatix.app.data.Medication
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.domain.nextReminder
import com.valtatix.app.domain.reminderTitle
import com.valtatix.app.eventually
import com.valtatix.app.medication
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    @get:Rule
    val fresh = FreshSettings()

    private val app = ApplicationProvider.getApplicationContext<ValtaTixApp>()
    /**
     * Getters, so every read sees the shadows' current alarms and notifications.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Keeps only alarms whose PendingIntent carries the given action.
     */
    private fun alarmsFor(action: String): List<ScheduledAlarm> =
        alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.action == action }

    /**
     * triggerAtTime is epoch milliseconds, turned into local time in the system zone to match
     * nextReminder's values.
     */
    private fun ScheduledAlarm.at(): LocalDateTime =
        LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(triggerAtTime), ZoneId.systemDefault())

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    private fun Notification.action(title: String) = actions.single { it.title == title }.actionIntent

    /**
     * rescheduleAll runs after each save so the alarm list includes the new medicine; the reloaded
     * copy carries the assigned id.
     */
    private fun save(med: Medication): Medication = runBlocking {
        val id = container.repository.save(med)
        container.scheduler.rescheduleAll()
        container.repository.get(id)!!
    }

    private fun secondsBetween(from: LocalDateTime, to: LocalDateTime) = java.time.Duration.between(from, to).seconds

    @Test
    fun reminderFiresAndTakeLogsTheDose() {
        val med = save(medication("Doliprane", LocalTime.of(8, 0), LocalTime.of(20, 0), stock = 10, unitsPerDose = 2))
        // Two daily times but a single reminder alarm: only the next dose is armed.
        val reminder = alarmsFor(ReminderReceiver.ACTION_REMINDER).single()
        val next = nextReminder(listOf(med), LocalDateTime.now())!!
        assertEquals(next, reminder.at())

        reminder.operation!!.send()
        eventually { notifications.size == 1 }
        val notification = notifications.single()
        // Attempt 0 out of 3 allowed repeats, the first alert.
        assertEquals(reminderTitle(med, 0, 3), notification.title())
        assertEquals(listOf("Pris", "Reporter", "Ignorer", "Silence"), notification.actions.map { it.title.toString() })
        // Alarm mode: the silence comes ringSeconds (60) later; 3 repeats are allowed, every 10 minutes.
        eventually { alarmsFor(ReminderReceiver.ACTION_REPEAT).size == 1 && alarmsFor(ReminderReceiver.ACTION_SILENCE).size == 1 }
        val now = LocalDateTime.now()
        // Ten-second windows absorb the time passed since arming: silence at 60 s, repeat at 600
        // s.
        assertTrue(secondsBetween(now, alarmsFor(ReminderReceiver.ACTION_SILENCE).single().at()) in 50..60)
        assertTrue(secondsBetween(now, alarmsFor(ReminderReceiver.ACTION_REPEAT).single().at()) in 590..600)

        // Pris takes the dose: 2 units per dose bring stock from 10 to 8, the notification is
        // cleared and the pending repeat cancelled.
        notification.action("Pris").send()
        // The key is the time the reminder was for, not the moment it fired.
        val key = DoseKey(med.id, next.toLocalDate(), next.toLocalTime())
        eventually { runBlocking { container.repository.statusOf(key) } == DoseStatus.TAKEN }
        eventually { runBlocking { container.repository.get(med.id)!!.stock } == 8 }
        assertTrue(notifications.isEmpty())
        assertTrue(alarmsFor(ReminderReceiver.ACTION_REPEAT).isEmpty())
    }

    @Test
    fun lastRepeatAlertsWithoutArmingAnother() {
        val med = save(medication("Aspirine", LocalTime.of(8, 0)))
        val key = DoseKey(med.id, LocalDate.now(), LocalTime.of(8, 0))
        // attempt = 3 equals the limit, so the alert is shown but no further repeat is armed.
        ReminderReceiver.pendingIntent(app, ReminderReceiver.ACTION_REPEAT, key, attempt = 3).send()
        eventually { notifications.size == 1 }
        assertEquals(reminderTitle(med, 3, 3), notifications.single().title())
        // Nothing to wait for when nothing should happen, so a fixed pause gives the receiver time
        // before checking.
        Thread.sleep(200)
        assertTrue(alarmsFor(ReminderReceiver.ACTION_REPEAT).isEmpty())
    }

    @Test
    fun snoozeAndSkipFromTheNotification() {
        val med = save(medication("Aspirine", LocalTime.of(8, 0), LocalTime.of(9, 0)))
        val key = DoseKey(med.id, LocalDate.now(), LocalTime.of(8, 0))
        // A repeat alert is fired directly, with no first reminder before it.
        ReminderReceiver.pendingIntent(app, ReminderReceiver.ACTION_REPEAT, key, attempt = 1).send()
        eventually { notifications.size == 1 }

        notifications.single().action("Reporter").send()
        eventually { alarmsFor(ReminderReceiver.ACTION_SNOOZED).size == 1 }
        assertTrue(notifications.isEmpty())
        assertTrue(alarmsFor(ReminderReceiver.ACTION_REPEAT).isEmpty())
        val snoozed = alarmsFor(ReminderReceiver.ACTION_SNOOZED).single()
        // The snoozed alarm is set about ten minutes ahead.
        assertTrue(secondsBetween(LocalDateTime.now(), snoozed.at()) in 590..600)

        // The snoozed alarm alerts again, and Ignorer logs the dose skipped without touching stock.
        snoozed.operation!!.send()
        eventually { notifications.size == 1 }
        notifications.single().action("Ignorer").send()
        eventually { runBlocking { container.repository.statusOf(key) } == DoseStatus.SKIPPED }
    }

    @Test
    fun staleAlarmOfAnArchivedMedicineDoesNothing() {
        val med = save(medication("Ancien", LocalTime.of(8, 0)))
        // Archived after scheduling, so the repeat below points at a medicine that is no longer
        // active.
        runBlocking { container.repository.archive(med) }
        ReminderReceiver.pendingIntent(app, ReminderReceiver.ACTION_REPEAT, DoseKey(med.id, LocalDate.now(), LocalTime.of(8, 0))).send()
        Thread.sleep(300)
        eventually { true }
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun testReminderRingsTenSecondsLater() {
        // scheduleTest arms one test dose about 10 seconds ahead.
        runBlocking { container.scheduler.scheduleTest() }
        val alarm = alarmsFor(ReminderReceiver.ACTION_TEST).single()
        assertTrue(secondsBetween(LocalDateTime.now(), alarm.at()) in 8..10)
        alarm.operation!!.send()
        eventually { notifications.size == 1 }
        val time = alarm.at()
        // The expected title is rebuilt from testDose at the alarm's own date and time.
        assertEquals(reminderTitle(testDose(time.toLocalDate(), time.toLocalTime()).medication, 0, 3), notifications.single().title())
        // A test dose never chains repeats.
        assertTrue(alarmsFor(ReminderReceiver.ACTION_REPEAT).isEmpty())
    }

    @Test
    fun doseThatCrossesTheThresholdPostsLowStock() {
        val med = save(medication("Ventoline", LocalTime.of(8, 0), stock = 6, lowStockThreshold = 5))
        val key = DoseKey(med.id, LocalDate.now(), LocalTime.of(8, 0))
        // ACTION_TAKE sent directly: stock 6 → 5 reaches threshold 5, so a low stock notification
        // follows.
        ReminderReceiver.pendingIntent(app, ReminderReceiver.ACTION_TAKE, key).send()
        eventually { notifications.any { it.title() == "📦 Stock bas : Ventoline" } }
    }

    @Test
    fun doseKeysTravelInTheirOwnUri() {
        // A negative id and seconds in the time must survive the round trip.
        val key = DoseKey(-1L, LocalDate.of(2026, 3, 7), LocalTime.of(8, 30, 15))
        assertEquals(key, key.toUri().toDoseKey())
        // Keys that differ by one minute get different Uris.
        assertTrue(key.toUri() != key.copy(time = LocalTime.of(8, 31)).toUri())
        // A wrong scheme, a non-numeric id and a missing time each parse to null.
        assertNull(Uri.parse("https://example.org/dose/1/2026-03-07/08:30").toDoseKey())
        assertNull(Uri.parse("valtatix://dose/x/2026-03-07/08:30").toDoseKey())
        assertNull(Uri.parse("valtatix://dose/1/2026-03-07").toDoseKey())
    }
}
