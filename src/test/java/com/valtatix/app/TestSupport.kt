package com.valtatix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.datastore.preferences.core.edit
import com.valtatix.app.data.Medication
import com.valtatix.app.data.dataStore
import kotlinx.coroutines.runBlocking
import java.io.File
import org.robolectric.util.ReflectionHelpers
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

/** The running app's container, as the manifest's ValtaTixApp built it. */
val container: AppContainer get() = ApplicationProvider.getApplicationContext<ValtaTixApp>().container

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) =
    waitOrDump(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Like waitUntil, and prints the screen's semantics tree when the wait fails. Each check first runs
 * the main looper's pending tasks (view-model coroutines resume there), which waitUntil alone
 * leaves waiting here.
 */
fun ComposeTestRule.waitOrDump(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    runCatching {
        waitUntil(timeoutMillis) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            condition()
        }
    }.onFailure {
        println(onAllNodes(isRoot()).fetchSemanticsNodes().size.toString() + " roots")
        repeat(onAllNodes(isRoot()).fetchSemanticsNodes().size) { i -> println(onAllNodes(isRoot())[i].printToString()) }
        throw it
    }
}

fun ComposeTestRule.waitUntilGone(text: String, timeoutMillis: Long = 10_000) =
    waitOrDump(timeoutMillis) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Waits for [text], brings it into view and clicks it. */
fun ComposeTestRule.click(text: String, substring: Boolean = false, index: Int = 0) {
    waitForText(text, substring)
    val node = onAllNodesWithText(text, substring)[index]
    runCatching { node.performScrollTo() }
    // A semantic click reaches a button even where the bottom bar covers it on screen.
    if (SemanticsActions.OnClick in node.fetchSemanticsNode().config) node.performSemanticsAction(SemanticsActions.OnClick)
    else node.performClick()
}

/** Clicks the icon button described as [description]. */
fun ComposeTestRule.clickIcon(description: String) {
    waitOrDump { onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription(description).performClick()
}

/** Types [value] into the text field labelled [label]. */
fun ComposeTestRule.fill(label: String, value: String) {
    waitOrDump { onAllNodes(hasSetTextAction() and hasText(label)).fetchSemanticsNodes().isNotEmpty() }
    val field = onAllNodes(hasSetTextAction() and hasText(label))[0]
    runCatching { field.performScrollTo() }
    field.performTextReplacement(value)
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

/** Every window on screen (the activity, then any dialog over it), drawn into one bitmap. */
fun ComposeTestRule.windowBitmap(activity: android.app.Activity): Bitmap {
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
    return bitmap
}

/** Writes [windowBitmap] to target/[name]. */
fun ComposeTestRule.screenshot(activity: android.app.Activity, name: String): File =
    File("target/$name").also { file ->
        file.outputStream().use { windowBitmap(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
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

/** The top of the first node showing [text], in the window. */
fun ComposeTestRule.onNodeWithTextTop(text: String): Float =
    onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.top

/** Starts each test with empty settings, as on a first launch: the settings store outlives one test. */
class FreshSettings : org.junit.rules.ExternalResource() {
    override fun before() {
        runBlocking { ApplicationProvider.getApplicationContext<ValtaTixApp>().dataStore.edit { it.clear() } }
    }
}

/** Scrolls the lazy list on screen until [text] is composed. */
fun ComposeTestRule.scrollTo(text: String) {
    waitOrDump { onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
    waitOrDump { runCatching { onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText(text)) }.isSuccess }
}
