/*
 * Exercises the emergency card exports under Robolectric with native graphics: the shared PDF, the
 * printed PDF, the lock screen image, and writeEmergencyPdf called on its own. Each UI test seeds
 * medicines and optionally a filled card, opens the card screen, clicks an export and captures its
 * result from the started chooser intent, the print shadow, the content resolver's inserts or the
 * wallpaper shadow. PDFs are rendered back to images with PDFBox, so layout rules such as the
 * empty band above the footer are checked by pixel. Rule order 0 starts FreshSettings before the
 * Compose rule launches MainActivity.
 */
package com.valtatix.app.emergency

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.FileProvider
import com.valtatix.app.FreshSettings
import com.valtatix.app.MainActivity
import com.valtatix.app.click
import com.valtatix.app.container
import com.valtatix.app.data.BloodGroup
import com.valtatix.app.data.EmergencyEntry
import com.valtatix.app.data.EmergencyProfile
import com.valtatix.app.data.EntryKind
import com.valtatix.app.data.Rhesus
import com.valtatix.app.data.Severity
import com.valtatix.app.dismissWhatsNew
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.medication
import com.valtatix.app.waitForText
import com.valtatix.app.waitOrDump
import com.valtatix.stubs.ShadowPrintManager
import com.valtatix.stubs.ShadowWallpaperStandIn
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ExportTest {
    @get:Rule(order = 0)
    val fresh = FreshSettings()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Ninety numbered sentences, long enough that the notes run past one page.
     */
    private val longNotes = List(90) { "Consigne numéro $it pour les secours, à lire en entier." }.joinToString(" ")

    /** FileProvider keeps the first test's folders in a static cache; each test has its own. */
    @Before
    fun forgetFileProviderRoots() {
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /**
     * filled = false still saves two medicines, so exports of an empty card have treatments to
     * show; the text awaited tells which card state appeared.
     */
    private fun openCard(filled: Boolean) {
        runBlocking {
            container.repository.save(medication("Doliprane", LocalTime.of(8, 0)))
            container.repository.save(medication("Levothyrox", LocalTime.of(7, 0)))
            if (filled) {
                container.emergency.save(
                    EmergencyProfile(
                        firstName = "Marie", lastName = "Dupont", birthDate = LocalDate.of(1990, 3, 7),
                        bloodGroup = BloodGroup.O, rhesus = Rhesus.NEGATIVE, notesForResponders = longNotes,
                    ),
                    listOf(
                        EmergencyEntry(kind = EntryKind.ALLERGY, label = "Pénicilline", severity = Severity.SEVERE),
                        EmergencyEntry(kind = EntryKind.CONTACT, label = "Paul", phone = "0601020304"),
                    ),
                )
            }
        }
        compose.dismissWhatsNew()
        compose.click("Fiche d'urgence")
        compose.waitForText(if (filled) "Marie DUPONT" else "Remplir ma fiche")
    }

    /** The share chooser's PDF, read back through the FileProvider Uri. */
    private fun sharedPdf(): ByteArray {
        var chooser: Intent? = null
        // Polls until the activity has started something and keeps that intent.
        compose.waitOrDump { shadowOf(compose.activity).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // A content Uri, read through the activity's resolver as a receiving app would.
        assertEquals("content", uri.scheme)
        return compose.activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }

    /**
     * renderImage with only a page index renders at scale 1, one pixel per PDF point, so the row
     * ranges below are in page units.
     */
    private fun pages(pdf: ByteArray): List<BufferedImage> = Loader.loadPDF(pdf).use { document ->
        List(document.numberOfPages) { PDFRenderer(document).renderImage(it) }
    }

    /**
     * True if any pixel in the rows, between x 44 and 550, has a blue channel under 200, that is,
     * something darker than near white.
     */
    private fun BufferedImage.inkInRows(rows: IntRange): Boolean = rows.any { y ->
        (44 until 551).any { x -> (getRGB(x, y) and 0xFF) < 200 }
    }

    @Test
    fun shareTheFullPdf() {
        openCard(filled = true)
        compose.click("Partager le PDF complet")
        // At least two pages, since the long notes cannot fit on one.
        val pages = pages(sharedPdf())
        assertTrue("pages: ${pages.size}", pages.size >= 2)
        // Nothing is drawn between the content's bottom (764) and the footer.
        pages.forEach { assertTrue(!it.inkInRows(768..806)) }
    }

    @Test
    fun aContinuedParagraphStartsAtTheTopOfTheNextPage() {
        val card = EmergencyCard(EmergencyProfile(firstName = "Marie", notesForResponders = longNotes))
        val out = ByteArrayOutputStream()
        // Called directly, without the UI, with an empty list and null, so only the profile and
        // notes fill the pages.
        writeEmergencyPdf(out, card, emptyList(), null, LocalDate.of(2026, 12, 12))
        val pages = pages(out.toByteArray())
        assertTrue(pages.size >= 2)
        // Page 2 opens with the rest of the notes, right at the top margin.
        assertTrue(pages[1].inkInRows(44..64))
        pages.forEach { assertTrue(!it.inkInRows(768..806)) }
    }

    @Test
    fun printRunsTheDocumentAdapter() {
        openCard(filled = true)
        // Cleared first so the wait below only ends on output from this click.
        ShadowPrintManager.lastOutput = null
        compose.click("🖨️ Imprimer le PDF")
        compose.waitOrDump { ShadowPrintManager.lastOutput != null }
        val created = File(compose.activity.cacheDir, "exports/fiche-urgence.pdf")
        // The adapter's output equals the cached export file byte for byte.
        assertArrayEquals(created.readBytes(), ShadowPrintManager.lastOutput!!.readBytes())
        assertTrue(pages(created.readBytes()).isNotEmpty())
    }

    @Test
    fun lockScreenImageGoesToTheGalleryAndTheWallpaper() {
        openCard(filled = true)
        val metrics = compose.activity.resources.displayMetrics
        compose.click("🖼️ Image pour l'écran verrouillé")
        compose.click("Enregistrer dans la galerie")
        compose.waitForText("Image enregistrée ✅")
        // Exactly one MediaStore insert for the gallery save.
        val insert = shadowOf(compose.activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("Pictures/ValtaTix", insert.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        // Closes the confirmation so the image dialog can be opened again.
        compose.click("OK")

        compose.click("🖼️ Image pour l'écran verrouillé")
        compose.click("Mettre en fond d'écran verrouillé")
        compose.click("Appliquer")
        compose.waitForText("Fond d'écran mis à jour ✅")
        val wallpaper = ShadowWallpaperStandIn.lockScreen!!
        // The wallpaper bitmap is sized to the screen in pixels, set here by the w411dp-h891dp
        // qualifier.
        assertEquals(metrics.widthPixels to metrics.heightPixels, wallpaper.width to wallpaper.height)
    }

    @Test
    fun anEmptyCardStillExportsWithItsTreatments() {
        openCard(filled = false)
        // Waits until the treatment list is shown before exporting.
        compose.waitForText("💊 Doliprane", substring = true)
        compose.click("Partager le PDF complet")
        assertTrue(pages(sharedPdf()).isNotEmpty())
        compose.click("🖼️ Image pour l'écran verrouillé")
        compose.waitForText("Image pour l'écran verrouillé")
    }
}
