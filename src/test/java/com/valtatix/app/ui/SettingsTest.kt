/*
 * Drives the settings area of MainActivity under Robolectric with Compose test helpers, checking
 * page navigation, the dark theme, reminder settings, legal pages, credits and the two-step data
 * erase. The fresh rule has the lower order, so it wraps the compose rule: whatever it prepares is
 * in place before the activity launches. Each test starts on the settings hub, because the @Before
 * step dismisses the what's-new screen and taps the « Réglages » tab.
 */
package com.valtatix.app.ui

import android.app.ActivityManager
import android.app.AlarmManager
import android.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.valtatix.app.FreshSettings
import com.valtatix.app.MainActivity
import com.valtatix.app.click
import com.valtatix.app.clickIcon
import com.valtatix.app.container
import com.valtatix.app.data.ThemeMode
import com.valtatix.app.dismissWhatsNew
import com.valtatix.app.exists
import com.valtatix.app.reminders.ReminderReceiver
import com.valtatix.app.ui.legal.LegalDoc
import com.valtatix.app.waitForText
import com.valtatix.app.waitOrDump
import com.valtatix.app.windowBitmap
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SettingsTest {
    @get:Rule(order = 0)
    val fresh = FreshSettings()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Blocks on the first value of the settings flow, so each access reads the values stored at
     * that moment; the waitOrDump polls below rely on this to see saves that finish after a click.
     */
    private val settings get() = runBlocking { container.settings.settings.first() }

    @Before
    fun openSettings() {
        compose.dismissWhatsNew()
        compose.click("Réglages")
    }

    private fun back() {
        compose.clickIcon("Retour")
        // Waiting for the hub's own link confirms the page has closed before the next click, which
        // could otherwise land on the page being left.
        compose.waitForText("⚙️ Paramètres")
    }

    @Test
    fun eachPageOpensAndItsBackArrowReturns() {
        // Each pair is the hub link text and the title its page shows; only the about page's title
        // differs from its link.
        listOf(
            "⚙️ Paramètres" to "Paramètres",
            "🔔 Rappels" to "Rappels",
            "🗂️ Données" to "Données",
            "💖 À propos" to "À propos & Crédits",
        ).forEach { (link, title) ->
            compose.click(link)
            compose.waitForText(title)
            back()
        }
    }

    @Test
    fun darkThemeDarkensTheBackground() {
        compose.click("⚙️ Paramètres")
        compose.click("Sombre")
        // The click saves the theme asynchronously, so the capture waits until the stored mode is
        // DARK.
        compose.waitOrDump { settings.themeMode == ThemeMode.DARK }
        val bitmap = compose.windowBitmap(compose.activity)
        // Samples one pixel four pixels in from the left edge, at half the window height.
        val pixel = bitmap.getPixel(4, bitmap.height / 2)
        // The sum of red, green and blue must stay under 120 of a possible 765: 0x121212 gives 18
        // × 3 = 54 and passes, while white gives 765 and fails.
        assertTrue("background ${Integer.toHexString(pixel)}", Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 120)
    }

    @Test
    fun reminderSettingsAreStoredAndTheTestReminderIsArmed() {
        compose.click("🔔 Rappels")
        // The second « 15 min » is the snooze; the first one is the repeat interval.
        compose.click("15 min", index = 1)
        compose.waitOrDump { settings.snoozeMinutes == 15 }
        // Picking the snooze value must leave the repeat interval at 10.
        assertEquals(10, settings.repeatEveryMinutes)
        compose.click("🔔 Notification")
        compose.waitOrDump { settings.reminderMode.name == "NOTIFICATION" }

        compose.click("Tester mes rappels")
        // The AlarmManager shadow lists scheduled alarms; the test looks for one whose
        // PendingIntent carries ReminderReceiver.ACTION_TEST.
        val alarms = shadowOf(compose.activity.getSystemService(AlarmManager::class.java))
        compose.waitOrDump {
            alarms.scheduledAlarms.any { shadowOf(it.operation).savedIntent.action == ReminderReceiver.ACTION_TEST }
        }
        assertTrue(compose.exists("Alarmes exactes", substring = true))
    }

    @Test
    fun everyLegalDocumentOpensWithItsText() {
        compose.click("🗂️ Données")
        // Each link reads as the entry's emoji, a space and its title; every page must contain « À
        // COMPLÉTER » and lead back to the list headed « 📚 Informations légales ».
        LegalDoc.entries.forEach { doc ->
            compose.click("${doc.emoji} ${doc.title}")
            compose.waitForText("À COMPLÉTER", substring = true)
            compose.clickIcon("Retour")
            compose.waitForText("📚 Informations légales")
        }
    }

    @Test
    fun aboutShowsCreditsAndEveryRelease() {
        compose.click("💖 À propos")
        compose.waitForText("NovaPixel")
        assertTrue(compose.exists("Camille Durand"))
        compose.waitForText("Version 2.0.1 · 4 octobre 2026")
        compose.waitForText("Version 2.0 · 4 octobre 2026")
        compose.waitForText("• 🧹 Bouton « Effacer toutes mes données »")
        compose.waitForText("Version 1.0 · 29 septembre 2026")
    }

    @Test
    fun erasingPassesBothDialogsAndCancelErasesNothing() {
        // The ActivityManager shadow records whether clearApplicationUserData has been called.
        val activityManager = shadowOf(compose.activity.getSystemService(ActivityManager::class.java))
        compose.click("🗂️ Données")
        compose.click("Effacer toutes mes données")
        compose.click("Annuler")
        // Lets the cancelled dialog settle before checking that nothing was cleared.
        compose.waitForIdle()
        assertFalse(activityManager.isApplicationUserDataCleared)

        compose.click("Effacer toutes mes données")
        compose.click("Continuer")
        // The second dialog must show its warning and its button before « Tout effacer » is
        // clicked.
        compose.waitForText("Toutes les données seront effacées")
        compose.waitForText("Tout effacer")
        compose.click("Tout effacer")
        compose.waitOrDump { activityManager.isApplicationUserDataCleared }
    }
}
