package com.valtatix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.valtatix.app.data.Medication
import java.io.File
import org.robolectric.util.ReflectionHelpers
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

/** The running app's container, as the manifest's ValtaTixApp built it. */
val container: AppContainer get() = ApplicationProvider.getApplicationContext<ValtaTixApp>().container

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitUntilGone(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Waits for [text] and clicks it. */
fun ComposeTestRule.click(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    onNodeWithText(text, substring).performClick()
}

/** Closes the first-launch What's new dialog. */
fun ComposeTestRule.dismissWhatsNew() {
    click("C'est noté")
    waitUntilGone("C'est noté")
}

fun SemanticsNodeInteractionsProvider.exists(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

fun medication(
    name: String,
    vararg times: LocalTime,
    stock: Int? = null,
    unitsPerDose: Int = 1,
    lowStockThreshold: Int = 5,
) = Medication(
    name = name,
    dose = "1 comprimé",
    colorIndex = 0,
    icon = "💊",
    times = times.toList(),
    days = DayOfWeek.entries.toSet(),
    startDate = LocalDate.now().minusDays(40),
    endDate = null,
    stock = stock,
    unitsPerDose = unitsPerDose,
    lowStockThreshold = lowStockThreshold,
)

/** Draws every window on screen (the activity, then any dialog over it) into target/[name]. */
fun ComposeTestRule.screenshot(activity: android.app.Activity, name: String): File {
    waitForIdle()
    val base = activity.window.decorView
    val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val views: List<View> = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")
    views.filter { it.isShown && it.width > 0 }.forEach { view ->
        if (view !== base) {
            // A dialog dims what is behind it and sits centred.
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate((base.width - view.width) / 2f, (base.height - view.height) / 2f)
        }
        view.draw(canvas)
        if (view !== base) canvas.restore()
    }
    return File("target/$name").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}

/** Waits for work on the app's background threads, running the main looper meanwhile. */
fun eventually(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}
