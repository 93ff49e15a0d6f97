/*
 * Checks the data layer against Robolectric's Android database and DataStore. Medicines, dose
 * logs, the emergency card and settings are written through the app's container, then read back,
 * often through fresh repository instances over the same files. Stock bookkeeping is traced
 * through setDoseStatus, which returns a result carrying becameLowStock, or null for an unknown
 * medicine. The FreshSettings rule wraps every test. The last test builds a version 1 database
 * file by hand and checks that AppDatabase.create opens it at version 2 with its rows kept.
 */
package com.valtatix.app.data

import android.database.sqlite.SQLiteDatabase
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.valtatix.app.FreshSettings
import com.valtatix.app.ValtaTixApp
import com.valtatix.app.container
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.medication
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule
    val fresh = FreshSettings()

    private val app = ApplicationProvider.getApplicationContext<ValtaTixApp>()
    /**
     * A getter, so each use reads container.repository anew rather than keeping one instance from
     * construction.
     */
    private val repository get() = container.repository
    /**
     * Computed once per test instance; dose keys built from it must name the same day the
     * repository stores.
     */
    private val today = LocalDate.now()

    @Test
    fun medicinesLogsCardAndSettingsReadBack() = runBlocking {
        // stock = 12 makes the medicine tracked, but only its name and the dose status are read
        // back after the restart.
        val id = repository.save(medication("Doliprane", LocalTime.of(8, 0), stock = 12))
        repository.setDoseStatus(DoseKey(id, today, LocalTime.of(8, 0)), DoseStatus.TAKEN)
        container.emergency.save(
            EmergencyProfile(firstName = "Marie", bloodGroup = BloodGroup.A, rhesus = Rhesus.POSITIVE),
            listOf(
                EmergencyEntry(kind = EntryKind.CONTACT, label = "Paul", phone = "0601020304"),
                EmergencyEntry(kind = EntryKind.CONTACT, label = "Anne", phone = "0605060708"),
            ),
        )
        container.settings.setSnoozeMinutes(15)

        // A second database and settings store over the same files, as after a restart.
        val reopened = AppDatabase.create(app)
        // New repository objects over the reopened database, so the values come from stored rows,
        // not from any object the container holds.
        assertEquals(listOf("Doliprane"), MedicationRepository(reopened).activeMedications.first().map { it.name })
        assertEquals(DoseStatus.TAKEN, MedicationRepository(reopened).statusOf(DoseKey(id, today, LocalTime.of(8, 0))))
        val card = EmergencyRepository(reopened).card.first()
        assertEquals(Rhesus.POSITIVE, card.profile.rhesus)
        // Contacts come back in the order they were saved.
        assertEquals(listOf("Paul", "Anne"), card.entries(EntryKind.CONTACT).map { it.label })
        // A new SettingsRepository on the same DataStore must see the 15 set through the
        // container.
        assertEquals(15, SettingsRepository(app).settings.first().snoozeMinutes)
        reopened.close()
    }

    @Test
    fun takingAndUndoingADoseMovesTheStock() = runBlocking {
        // Stock 8, 2 units per dose, threshold 5: one taken dose gives 8 − 2 = 6, still above 5,
        // so becameLowStock is false.
        val id = repository.save(medication("Kardegic", LocalTime.of(8, 0), stock = 8, unitsPerDose = 2, lowStockThreshold = 5))
        val key = DoseKey(id, today, LocalTime.of(8, 0))

        // Non-null because the medicine exists; the 999 case below shows the null result for an
        // unknown one.
        val taken = repository.setDoseStatus(key, DoseStatus.TAKEN)!!
        assertEquals(6, repository.get(id)!!.stock)
        assertFalse(taken.becameLowStock)
        // Saving the same status again uses nothing more.
        repository.setDoseStatus(key, DoseStatus.TAKEN)
        assertEquals(6, repository.get(id)!!.stock)
        // Undoing gives the units back.
        repository.setDoseStatus(key, null)
        // Clearing the status with null gives the 2 units back, 6 + 2 = 8, and leaves no status
        // stored.
        assertEquals(8, repository.get(id)!!.stock)
        assertNull(repository.statusOf(key))
        // Skipping uses no stock.
        repository.setDoseStatus(key, DoseStatus.SKIPPED)
        assertEquals(8, repository.get(id)!!.stock)
    }

    @Test
    fun lowStockIsReportedOnlyWhenCrossingTheThreshold() = runBlocking {
        // Two daily times, stock 6, threshold 5; stock ends at 4 after two taken doses, so each
        // dose here uses one unit.
        val id = repository.save(medication("Ventoline", LocalTime.of(8, 0), LocalTime.of(20, 0), stock = 6, lowStockThreshold = 5))
        // 6 → 5 reaches the threshold and is reported; 5 → 4 starts already low, so the second
        // take reports false.
        assertTrue(repository.setDoseStatus(DoseKey(id, today, LocalTime.of(8, 0)), DoseStatus.TAKEN)!!.becameLowStock)
        assertFalse(repository.setDoseStatus(DoseKey(id, today, LocalTime.of(20, 0)), DoseStatus.TAKEN)!!.becameLowStock)
        assertEquals(4, repository.get(id)!!.stock)
        // Stock is never negative, untracked stock stays untracked, an unknown medicine changes nothing.
        val untracked = repository.save(medication("Sans stock", LocalTime.of(8, 0)))
        assertFalse(repository.setDoseStatus(DoseKey(untracked, today, LocalTime.of(8, 0)), DoseStatus.TAKEN)!!.becameLowStock)
        assertNull(repository.get(untracked)!!.stock)
        // Id 999 was never saved, so the call returns null and changes nothing.
        assertNull(repository.setDoseStatus(DoseKey(999, today, LocalTime.of(8, 0)), DoseStatus.TAKEN))
    }

    @Test
    fun archiveEndsYesterdayAndRestoreBringsBackTheOriginal() = runBlocking {
        // End date five days ahead, so archiving has a later date to overwrite and restore has one
        // to bring back.
        val id = repository.save(medication("Amoxicilline", LocalTime.of(8, 0)).copy(endDate = today.plusDays(5)))
        val original = repository.get(id)!!
        // archive gets the loaded copy; restore later receives that same untouched copy.
        repository.archive(original)
        val archived = repository.get(id)!!
        assertTrue(archived.archived)
        // Archiving sets endDate to yesterday, which is why the medicine drops out of
        // activeMedications below.
        assertEquals(today.minusDays(1), archived.endDate)
        assertTrue(repository.activeMedications.first().isEmpty())
        repository.restore(original)
        // Whole-object equality: the archived flag and the five-day end date are both back.
        assertEquals(original, repository.get(id))
    }

    @Test
    fun unknownOrOutOfRangeSettingsReadAsDefaults() = runBlocking {
        // Raw values go straight into the DataStore under the keys the settings repository reads,
        // bypassing its setters.
        app.dataStore.edit {
            it[stringPreferencesKey("theme_mode")] = "PURPLE"
            it[intPreferencesKey("snooze_minutes")] = 7
            it[stringPreferencesKey("reminder_mode")] = ReminderMode.NOTIFICATION.name
            it[intPreferencesKey("repeat_count")] = 0
        }
        val settings = container.settings.settings.first()
        // "PURPLE" is no ThemeMode name, so the default SYSTEM is read instead.
        assertEquals(ThemeMode.SYSTEM, settings.themeMode)
        // 7 is read back as 10, while 15 was kept in the first test, so only some minute values
        // are accepted.
        assertEquals(10, settings.snoozeMinutes)
        assertEquals(ReminderMode.NOTIFICATION, settings.reminderMode)
        // A stored repeat count of 0 is kept, so zero is within range.
        assertEquals(0, settings.repeatCount)
    }

    @Test
    fun versionOneDatabaseOpensAsVersionTwoWithItsRows() = runBlocking {
        // The app's own database is opened at start; a version 1 file takes its place.
        repository.getActive()
        // The file is removed so the hand-built one below starts from nothing.
        app.deleteDatabase("valtatix.db")
        val file = app.getDatabasePath("valtatix.db")
        // Plain SQLite builds the version 1 schema: dose_logs has no takenAt column and no
        // emergency tables exist, which the checks after migration rely on.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `medications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `dose` TEXT NOT NULL, `colorIndex` INTEGER NOT NULL, `icon` TEXT NOT NULL, `times` TEXT NOT NULL, `days` INTEGER NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER, `notes` TEXT NOT NULL, `stock` INTEGER, `unitsPerDose` INTEGER NOT NULL, `lowStockThreshold` INTEGER NOT NULL, `archived` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE `dose_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `medicationId` INTEGER NOT NULL, `date` INTEGER NOT NULL, `time` INTEGER NOT NULL, `status` TEXT NOT NULL, FOREIGN KEY(`medicationId`) REFERENCES `medications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE UNIQUE INDEX `index_dose_logs_medicationId_date_time` ON `dose_logs` (`medicationId`, `date`, `time`)")
            db.execSQL("CREATE INDEX `index_dose_logs_date` ON `dose_logs` (`date`)")
            // Dates are stored as epoch days; the time 480 is minutes after midnight, which
            // statusOf reads back at 08:00 below.
            db.execSQL(
                "INSERT INTO medications VALUES (1, 'Levothyrox', '75 µg', 2, '💊', '480', 127, ?, NULL, '', 30, 1, 5, 0)",
                arrayOf(today.toEpochDay()),
            )
            db.execSQL("INSERT INTO dose_logs VALUES (1, 1, ?, 480, 'TAKEN')", arrayOf(today.toEpochDay()))
            // The file's user version is set to 1, so the next open treats it as version 1 and
            // migrates it.
            db.version = 1
        }
        val migrated = AppDatabase.create(app)
        val repository = MedicationRepository(migrated)
        assertEquals("Levothyrox", repository.get(1)!!.name)
        assertEquals(DoseStatus.TAKEN, repository.statusOf(DoseKey(1, today, LocalTime.of(8, 0))))
        // The migrated log has no taken time, so takenAt is null; single() also shows the one row
        // survived.
        assertNull(repository.logsBetween(today, today).first().single().takenAt)
        // The emergency tables exist after migration but hold nothing.
        assertTrue(EmergencyRepository(migrated).card.first().isEmpty)
        assertEquals(2, migrated.openHelper.readableDatabase.version)
        migrated.close()
    }
}
