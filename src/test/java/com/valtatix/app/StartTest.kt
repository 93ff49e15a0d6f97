package com.valtatix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the manifest's ValtaTixApp and MainActivity, the Today tab and the What's new dialog.
 * Also the README's start command, which keeps the picture of the first screen in target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartTest {
    @get:Rule(order = 0)
    val fresh = FreshSettings()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstLaunchShowsTodayAndWhatsNewOnce() {
        compose.waitForText("Nouveautés de ValtaTix")
        val shot = compose.screenshot(compose.activity, "start.png")
        println("Start screen: ${shot.absolutePath}")
        listOf("Aujourd'hui", "Médicaments", "Historique", "Réglages").forEach {
            assertTrue(it, compose.exists(it))
        }

        compose.dismissWhatsNew()
        compose.waitOrDump { runBlocking { container.settings.settings.first().lastSeenVersion } == 4 }
        compose.activityRule.scenario.recreate()
        compose.waitForText("Bienvenue dans MédiTime !", substring = true)
        assertFalse(compose.exists("Nouveautés de ValtaTix"))
        assertEquals(4, runBlocking { container.settings.settings.first().lastSeenVersion })
    }
}
