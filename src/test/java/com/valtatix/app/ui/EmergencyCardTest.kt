/*
 * UI tests of the emergency card screen under Robolectric with native graphics. Every test starts
 * from an empty card: the @Before step dismisses the what's-new dialog, opens the card tab and
 * waits for the fill button. Form fields are driven by label, the photo picker's result is
 * injected through the activity shadow, and the stored card is read back from the container to
 * check what was saved, including the copied photo. Dialling is checked through the next started
 * activity.
 */
package com.valtatix.app.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import com.valtatix.app.FreshSettings
import com.valtatix.app.MainActivity
import com.valtatix.app.click
import com.valtatix.app.container
import com.valtatix.app.dismissWhatsNew
import com.valtatix.app.emergency.ageLabel
import com.valtatix.app.fill
import com.valtatix.app.waitForText
import com.valtatix.app.waitOrDump
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class EmergencyCardTest {
    @get:Rule(order = 0)
    val fresh = FreshSettings()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Getter: each read takes the card flow's current first value, so it reflects saves made
     * earlier in the test.
     */
    private val card get() = runBlocking { container.emergency.card.first() }

    @Before
    fun openCard() {
        compose.dismissWhatsNew()
        compose.click("Fiche d'urgence")
        compose.waitForText("Remplir ma fiche")
    }

    /**
     * The dial tests expect this next started activity to be an ACTION_DIAL intent.
     */
    private fun nextDial(): Intent = shadowOf(compose.activity).nextStartedActivity

    @Test
    fun fillTheCardAndItShowsEverything() {
        compose.click("Remplir ma fiche")
        compose.waitForText("Ma fiche d'urgence")
        compose.fill("Prénom", "Marie")
        compose.fill("Nom", "Dupont")
        compose.fill("Date de naissance (jj/mm/aaaa)", "07/03/1990")
        compose.click("Féminin")
        // Blood group A then rhesus +, shown together later as A+.
        compose.click("A")
        compose.click("+")
        compose.click("+ Ajouter : allergie")
        compose.fill("Allergie", "Pénicilline")
        compose.click("Médicament")
        compose.click("Risque vital")
        compose.click("+ Ajouter : nom du contact")
        compose.fill("Nom du contact", "Paul")
        compose.fill("Téléphone du contact", "06 01 02 03 04")

        // The photo comes back from the system picker.
        val picked = File(compose.activity.cacheDir, "picked.png")
        // A 40×40 PNG in the cache, returned below as the picked photo.
        picked.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        compose.click("Choisir une photo")
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        // Feeds a result to the pending request as the system picker would; the Retirer button
        // then appears.
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        compose.waitForText("Retirer")
        compose.click("Enregistrer")

        compose.waitForText("Marie DUPONT")
        val birth = LocalDate.of(1990, 3, 7)
        // The feminine choice gives née rather than né.
        compose.waitForText("${ageLabel(birth, LocalDate.now())} · née le 7 mars 1990")
        compose.waitForText("A+")
        val allergy = "Pénicilline (médicament) — gravité : risque vital"
        compose.waitForText(allergy)
        val layouts = mutableListOf<TextLayoutResult>()
        // Reads the text layout through the semantics action to check the life-threatening allergy
        // is drawn bold.
        compose.onAllNodesWithText(allergy)[0].fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        assertEquals(FontWeight.Bold, layouts.single().layoutInput.style.fontWeight)
        compose.waitOrDump { compose.onAllNodesWithContentDescription("Photo").fetchSemanticsNodes().isNotEmpty() }

        val saved = card
        assertNotNull(saved.profile.photoFile)
        // The photo is copied into files/photos; it is the only file there and its name is the one
        // stored in the profile.
        assertEquals(listOf(saved.profile.photoFile), File(compose.activity.filesDir, "photos").list()!!.toList())

        compose.click("Appeler")
        val dial = nextDial()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Spaces typed in the number are stripped before dialling.
        assertEquals("tel:0601020304", dial.data.toString())
    }

    @Test
    fun callingTheEmergencyNumberOpensTheDialer() {
        compose.click("Appeler le 112")
        val dial = nextDial()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:112", dial.data.toString())
    }

    @Test
    fun aHeightOutOfRangeIsRefused() {
        compose.click("Remplir ma fiche")
        compose.fill("Prénom", "Marie")
        // 400 cm is out of range, so saving shows the error and nothing is stored.
        compose.fill("Taille (cm)", "400")
        compose.click("Enregistrer")
        compose.waitForText("Taille : indiquez un nombre de centimètres (ex. : 172).")
        assertTrue(card.isEmpty)
    }
}
