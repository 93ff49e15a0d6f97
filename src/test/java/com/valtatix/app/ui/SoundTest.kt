/*
 * Checks that actions in the app play tones, and that once the sound switch is off, the same taps
 * play none. Robolectric's ShadowToneGenerator keeps a shared record of played tones, so each step
 * resets it right before the action it checks and then waits for new entries. A medicine is saved
 * before anything else, so that Today has a « Pris » button to tap.
 */
package com.valtatix.app.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.valtatix.app.FreshSettings
import com.valtatix.app.MainActivity
import com.valtatix.app.click
import com.valtatix.app.clickIcon
import com.valtatix.app.container
import com.valtatix.app.dismissWhatsNew
import com.valtatix.app.medication
import com.valtatix.app.waitOrDump
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SoundTest {
    @get:Rule(order = 0)
    val fresh = FreshSettings()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Tones recorded by the shadow since its last reset.
     */
    private fun tones() = ShadowToneGenerator.getPlayedTones()

    @Test
    fun actionsPlayTonesUntilSoundsAreSwitchedOff() {
        runBlocking { container.repository.save(medication("Doliprane", LocalTime.of(8, 0))) }
        compose.dismissWhatsNew()
        // Resetting after the what's-new screen is dismissed keeps any tone from that tap out of
        // the next check.
        ShadowToneGenerator.reset()
        compose.click("Médicaments")
        compose.waitOrDump { tones().isNotEmpty() }

        compose.click("Aujourd'hui")
        ShadowToneGenerator.reset()
        compose.click("Pris")
        compose.waitOrDump { tones().isNotEmpty() }

        compose.click("Réglages")
        compose.click("⚙️ Paramètres")
        compose.waitForSwitches()
        // The first switch on the Paramètres page is taken to be the sound switch, so the test
        // depends on that switch staying first.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch))[0].performClick()
        // Both the stored setting and container.sounds.enabled must turn false, so the player
        // itself has taken up the change.
        compose.waitOrDump { runBlocking { !container.settings.settings.first().soundEnabled } && !container.sounds.enabled }
        compose.clickIcon("Retour")
        ShadowToneGenerator.reset()
        compose.click("Historique")
        compose.click("Médicaments")
        compose.waitForIdle()
        // Gives a tone that arrives after idle time to be recorded before the list is checked for
        // silence.
        Thread.sleep(300)
        assertTrue(tones().isEmpty())
    }

    /**
     * Polls until at least one switch node exists, so that indexing [0] never runs on an empty
     * list.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.waitForSwitches() = waitOrDump {
        onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).fetchSemanticsNodes().isNotEmpty()
    }
}
