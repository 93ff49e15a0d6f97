/*
 * Tests the history screen and the day status and adherence rules behind it. The first test seeds
 * one medicine with two doses today, one taken and one skipped, opens Historique and checks the
 * percentages, today's calendar cell colour through a sampled window pixel, the day's detail lines
 * and month navigation. The second test calls dayStatus and adherencePercent directly on
 * hand-built doses.
 */
package com.valtatix.app.ui

import android.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.valtatix.app.FreshSettings
import com.valtatix.app.MainActivity
import com.valtatix.app.click
import com.valtatix.app.clickIcon
import com.valtatix.app.container
import com.valtatix.app.data.DoseStatus
import com.valtatix.app.dismissWhatsNew
import com.valtatix.app.domain.DayStatus
import com.valtatix.app.domain.DoseKey
import com.valtatix.app.domain.DoseState
import com.valtatix.app.domain.DoseWithState
import com.valtatix.app.domain.ScheduledDose
import com.valtatix.app.domain.adherencePercent
import com.valtatix.app.domain.dayStatus
import com.valtatix.app.medication
import com.valtatix.app.waitForText
import com.valtatix.app.waitOrDump
import com.valtatix.app.windowBitmap
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class HistoryTest {
    @get:Rule(order = 0)
    val fresh = FreshSettings()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now()

    @Test
    fun monthCalendarRingsAndDayDetails() {
        runBlocking {
            // startDate = today, so no earlier days add missed doses to the figures.
            val id = container.repository.save(medication("Doliprane", LocalTime.of(8, 0), LocalTime.of(20, 0)).copy(startDate = today))
            container.repository.setDoseStatus(DoseKey(id, today, LocalTime.of(8, 0)), DoseStatus.TAKEN)
            container.repository.setDoseStatus(DoseKey(id, today, LocalTime.of(20, 0)), DoseStatus.SKIPPED)
        }
        compose.dismissWhatsNew()
        compose.click("Historique")
        // One of the two settled doses taken, this month and over 30 days.
        compose.waitOrDumpCount("50 %", 2)

        // Today's cell has the partial colour.
        val cell = compose.onAllNodesWithText(today.dayOfMonth.toString())[0].fetchSemanticsNode().boundsInRoot
        val bitmap = compose.windowBitmap(compose.activity)
        // Samples left of the cell's centre, at 22 % of its width, on its vertical middle.
        val pixel = bitmap.getPixel((cell.left + cell.width * 0.22f).toInt(), cell.center.y.toInt())
        val partial = 0xFFFFA62B.toInt()
        // Each channel must lie within 24 of the partial colour, allowing for blending at the
        // sampled point.
        assertTrue(
            "cell colour ${Integer.toHexString(pixel)}",
            listOf(Color::red, Color::green, Color::blue).all { abs(it(pixel) - it(partial)) < 24 },
        )

        compose.click(today.dayOfMonth.toString())
        // The taken dose shows its taken time after the planned one; the skipped one shows only
        // its planned time.
        compose.waitForText("Prévu à 08:00 · Pris à", substring = true)
        assertTrue(compose.onAllNodesWithText("Prévu à 20:00").fetchSemanticsNodes().isNotEmpty())

        compose.clickIcon("Mois précédent")
        // The header must switch to the previous month's label.
        compose.waitForText(YearMonth.now().minusMonths(1).label())
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.waitOrDumpCount(text: String, count: Int) =
        waitOrDump { onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    @Test
    fun dayStatusAndAdherenceCountSettledDosesOnly() {
        // Every dose has the same medication and time; only the state differs.
        fun doses(vararg states: DoseState) = states.map {
            DoseWithState(ScheduledDose(medication("X", LocalTime.NOON), today, LocalTime.NOON), it)
        }
        assertEquals(DayStatus.NONE, dayStatus(emptyList()))
        // Upcoming and late doses settle nothing, so the day stays UPCOMING.
        assertEquals(DayStatus.UPCOMING, dayStatus(doses(DoseState.UPCOMING, DoseState.LATE)))
        // A taken dose with another still upcoming already counts as all taken.
        assertEquals(DayStatus.ALL_TAKEN, dayStatus(doses(DoseState.TAKEN, DoseState.UPCOMING)))
        assertEquals(DayStatus.MISSED, dayStatus(doses(DoseState.SKIPPED, DoseState.MISSED)))
        assertEquals(DayStatus.PARTIAL, dayStatus(doses(DoseState.TAKEN, DoseState.MISSED)))
        // With no settled dose there is no percentage at all, not 0.
        assertNull(adherencePercent(doses(DoseState.LATE)))
        // Skipped counts as settled, upcoming does not: 2 taken of 3 settled is 66.7, rounded to
        // 67.
        assertEquals(67, adherencePercent(doses(DoseState.TAKEN, DoseState.TAKEN, DoseState.SKIPPED, DoseState.UPCOMING)))
    }
}
