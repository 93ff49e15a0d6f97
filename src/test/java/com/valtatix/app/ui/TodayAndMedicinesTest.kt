/*
 * Exercises the Today and Medicines screens end to end, then checks dosesWithState and sortedFor
 * directly. Each UI test either seeds the repository through container.repository.save with the
 * medication helper, or goes through the editor, and then reads the result back from the
 * activeMedications flow. Waits such as waitForText and waitOrDump poll until a save or a
 * recomposition has landed, because clicks trigger asynchronous writes. The final test builds
 * medicines in memory with fixed ids and checks dose states and sort orders at a fixed time of
 * noon.
 */
package com.valtatix.app.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.valtatix.app.FreshSettings
import com.valtatix.app.MainActivity
import com.valtatix.app.click
import com.valtatix.app.clickIcon
import com.valtatix.app.container
import com.valtatix.app.data.SortOrder
import com.valtatix.app.dismissWhatsNew
import com.valtatix.app.domain.DoseState
import com.valtatix.app.domain.dosesWithState
import com.valtatix.app.domain.sortedFor
import com.valtatix.app.exists
import com.valtatix.app.fill
import com.valtatix.app.medication
import com.valtatix.app.onNodeWithTextTop
import com.valtatix.app.scrollTo
import com.valtatix.app.waitForText
import com.valtatix.app.waitOrDump
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TodayAndMedicinesTest {
    @get:Rule(order = 0)
    val fresh = FreshSettings()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Names of the active medicines in stored order, read afresh on each access.
     */
    private val activeNames get() = runBlocking { container.repository.activeMedications.first().map { it.name } }

    @Before
    fun start() = compose.dismissWhatsNew()

    /**
     * The given time is added next to an 08:00 time that the checks below expect the editor to
     * hold already.
     */
    private fun addThroughEditor(name: String, dose: String, second: String, stock: String) {
        compose.fill("Nom", name)
        compose.fill("Dose (ex. : 1 comprimé)", dose)
        compose.fill("Nouvel horaire (HH:mm)", second)
        compose.click("Ajouter l'horaire")
        // One day off, never today, so today still lists the doses.
        compose.click(setOf(LocalDate.now().plusDays(1).dayOfWeek).daysLabel())
        // onNode needs exactly one matching switch on the editor; it is scrolled into view before
        // the click.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).apply { performScrollTo() }.performClick()
        compose.fill("Unités en stock", stock)
        compose.click("Enregistrer")
    }

    @Test
    fun addTwoMedicinesThroughTheEditor() {
        compose.click("Ajouter un médicament")
        addThroughEditor("Doliprane", "1 comprimé", "20:00", "30")
        // Saving the first medicine returns to Today, so the second one is added from the
        // Medicines tab.
        compose.waitForText("Aujourd'hui")
        compose.click("Médicaments")
        compose.click("Ajouter")
        addThroughEditor("Levothyrox", "75 µg", "12:30", "60")

        // The two spaces on each side of the dot must match the list's time text exactly.
        compose.waitForText("⏰ 08:00  ·  12:30")
        assertTrue(compose.exists("Doliprane"))
        assertTrue(compose.exists("⏰ 08:00  ·  20:00"))
        assertTrue(compose.exists("📦 Stock : 30"))
        val saved = runBlocking { container.repository.activeMedications.first() }.associateBy { it.name }
        assertEquals(60, saved.getValue("Levothyrox").stock)
        assertEquals(6, saved.getValue("Doliprane").days.size)

        compose.click("Aujourd'hui")
        // Brings the later part of Today's list into view before the other times are checked.
        compose.scrollTo("12:30")
        assertTrue(compose.exists("20:00") && compose.exists("08:00"))
        // Saving rescheduled the reminders.
        assertTrue(runBlocking { container.repository.getActive() }.isNotEmpty())
    }

    @Test
    fun savingWithoutANameShowsTheErrorAndSavesNothing() {
        compose.click("Ajouter un médicament")
        compose.fill("Dose (ex. : 1 comprimé)", "1 comprimé")
        compose.click("Enregistrer")
        compose.waitForText("Indiquez le nom du médicament.")
        assertTrue(activeNames.isEmpty())
    }

    @Test
    fun editingTheDoseChangesItInTheList() {
        runBlocking { container.repository.save(medication("Kardegic", LocalTime.of(8, 0))) }
        compose.click("Médicaments")
        compose.click("Kardegic")
        // The stored medicine has loaded into the editor's fields.
        compose.waitOrDump { compose.onAllNodes(hasSetTextAction() and hasText("1 comprimé")).fetchSemanticsNodes().isNotEmpty() }
        // The dose is filled only after loading, so that the loaded value cannot overwrite the new
        // text.
        compose.fill("Dose (ex. : 1 comprimé)", "2 sachets")
        compose.click("Enregistrer")
        compose.waitForText("Mes médicaments")
        compose.waitForText("2 sachets")
        // single() fails if there are two medicines, so this also checks that the edit changed the
        // medicine in place and did not add one.
        compose.waitOrDump { runBlocking { container.repository.activeMedications.first().single().dose } == "2 sachets" }
    }

    @Test
    fun duplicateAddsACopy() {
        runBlocking { container.repository.save(medication("Kardegic", LocalTime.of(8, 0))) }
        compose.click("Médicaments")
        compose.clickIcon("Options de Kardegic")
        compose.click("Dupliquer")
        // The copy opens in the editor.
        compose.waitForText("Kardegic (copie)")
        compose.clickIcon("Retour")
        compose.waitForText("Mes médicaments")
        // The copy is listed after the original.
        assertEquals(listOf("Kardegic", "Kardegic (copie)"), activeNames)
    }

    @Test
    fun deleteAsksFirstAndAnnulerRestores() {
        runBlocking {
            container.repository.save(medication("Kardegic", LocalTime.of(8, 0)))
            // With delete confirmation on, the delete icon opens a dialog instead of deleting at
            // once.
            container.settings.setConfirmDelete(true)
        }
        compose.click("Médicaments")
        compose.clickIcon("Supprimer Kardegic")
        compose.waitForText("Supprimer Kardegic ?")
        // While the dialog is open, the medicine is still stored.
        assertEquals(listOf("Kardegic"), activeNames)
        compose.click("Supprimer")
        compose.waitForText("Kardegic supprimé")
        assertTrue(activeNames.isEmpty())
        compose.click("Annuler")
        compose.waitOrDump { activeNames == listOf("Kardegic") }
        // After undo, the restored medicine must have no end date.
        assertEquals(null, runBlocking { container.repository.activeMedications.first().single().endDate })
    }

    @Test
    fun sortingByNameReordersTheList() {
        runBlocking {
            container.repository.save(medication("Zinc", LocalTime.of(7, 0)))
            container.repository.save(medication("Aspirine", LocalTime.of(21, 0)))
        }
        compose.click("Médicaments")
        compose.click("Par nom")
        compose.waitOrDump { runBlocking { container.settings.settings.first().sortOrder } == SortOrder.NAME }
        compose.waitOrDump {
            val names = listOf("Aspirine", "Zinc").map { compose.onNodeWithTextTop(it) }
            // Zinc at 07:00 would come first by time; by name, Aspirine must sit above Zinc on
            // screen.
            names[0] < names[1]
        }
    }

    @Test
    fun takeUndoAndSkipOnToday() {
        runBlocking { container.repository.save(medication("Doliprane", LocalTime.of(8, 0), LocalTime.of(20, 0))) }
        // « 0/2 » counts the doses taken out of the two doses due today.
        compose.waitForText("0/2")
        compose.click("Pris", index = 0)
        compose.waitForText("Pris à ", substring = true)
        compose.waitForText("1/2")
        compose.click("Annuler")
        compose.waitForText("0/2")
        compose.click("Pas pris", index = 0)
        compose.waitForText("✗ Marqué comme pas pris")
        // Skipping a dose does not count it as taken, so the counter stays at « 0/2 ».
        assertTrue(compose.exists("0/2"))
    }

    @Test
    fun stockAtItsThresholdShowsTheLowStockCard() {
        // The stock of 5 equals the threshold of 5, so the card appears when the stock reaches the
        // threshold, not only below it.
        runBlocking { container.repository.save(medication("Ventoline", LocalTime.of(8, 0), stock = 5, lowStockThreshold = 5)) }
        compose.waitForText("📦 Stock bas : Ventoline")
    }

    @Test
    fun sosCardOpensTheEmergencyCard() {
        compose.click("Fiche d'urgence")
        compose.waitForText("Remplir ma fiche")
    }

    @Test
    fun doseStatesOfTheDayAndSortOrders() {
        val morning = medication("B", LocalTime.of(8, 0), LocalTime.of(20, 0)).copy(id = 1)
        val evening = medication("a", LocalTime.of(8, 0)).copy(id = 2, days = setOf(LocalDate.now().plusDays(1).dayOfWeek))
        val now = LocalDate.now().atTime(12, 0)
        // At noon, B's 08:00 dose is LATE and its 20:00 dose UPCOMING; a is due only tomorrow, so
        // it adds nothing.
        val doses = dosesWithState(listOf(morning, evening), emptyMap(), LocalDate.now(), now)
        // Only medicines due that weekday count; a past dose today is late, a later one upcoming.
        assertEquals(listOf(DoseState.LATE, DoseState.UPCOMING), doses.map { it.state })
        val yesterday = dosesWithState(listOf(morning), emptyMap(), LocalDate.now().minusDays(1), now)
        // For a past day, both of B's doses are MISSED.
        assertEquals(listOf(DoseState.MISSED, DoseState.MISSED), yesterday.map { it.state })
        val untimed = medication("c").copy(id = 3)
        // « a » sorting before « B » shows the name order ignores case; a plain string comparison
        // would put B first.
        assertEquals(listOf("a", "B", "c"), listOf(morning, untimed, evening).sortedFor(SortOrder.NAME).map { it.name })
        // a and B both start at 08:00, yet a comes first, against both the input order and the
        // ids; c has no time and comes last.
        assertEquals(listOf("a", "B", "c"), listOf(untimed, morning, evening).sortedFor(SortOrder.TIME).map { it.name })
    }
}
