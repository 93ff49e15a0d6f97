package com.valtatix.app.ui.emergency

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.valtatix.app.appContainer
import com.valtatix.app.data.Medication
import com.valtatix.app.data.PhotoStore
import com.valtatix.app.domain.EmergencyCard
import com.valtatix.app.emergency.EmergencyExports
import com.valtatix.app.emergency.lockScreenContent
import com.valtatix.app.emergency.renderLockScreen
import com.valtatix.app.ui.sound.Sound
import com.valtatix.app.ui.sound.SoundPlayer

import java.time.LocalDate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the lock-screen poster and the printable PDF from [EmergencyCard].
 *
 * Every export reports a single outcome that the screen shows and then clears.
 */
class EmergencyViewModel(
    private val appContext: Context,
    private val photos: PhotoStore,
    private val sounds: SoundPlayer,
) : ViewModel() {
    /** The rendered poster, held until the user says exactly where it goes. */
    var preview: Bitmap? by mutableStateOf(null)
        private set

    /** Fire-and-forget confirmation shown after an export. */
    var outcome: ExportOutcome? by mutableStateOf(null)
        private set

    /** A built PDF waiting for the screen to start the system's share or print flow. */
    var pdfRequest: PdfRequest? by mutableStateOf(null)
        private set

    /** True while an export is running; further exports are ignored until it ends. */
    var busy: Boolean by mutableStateOf(false)
        private set

    /**
     * Renders the poster at the real screen's size, ready for the confirmation dialog. Rendering
     * runs on the default dispatcher.
     */
    fun createImage(
        card: EmergencyCard,
        medications: List<Medication>,
    ) = launchExport {
        // The size is read before switching dispatchers, so only the pure rendering leaves the
        // main thread.
        val (width, height) = EmergencyExports.screenSize(appContext)
        preview = withContext(Dispatchers.Default) {
            renderLockScreen(lockScreenContent(card, medications, LocalDate.now()), width, height)
        }
    }

    /** The user changed their mind; nothing is written. */
    fun closePreview() {
        preview = null
    }

    /** Confirmed: write the reviewed poster to the gallery. */
    fun saveToGallery() {
        // With no reviewed poster there is nothing to confirm, so the call does nothing and never
        // renders on its own.
        val bitmap = preview ?: return
        launchExport {
            val saved = EmergencyExports.saveToGallery(appContext, bitmap)
            finish(if (saved) ExportOutcome.GALLERY_DONE else ExportOutcome.GALLERY_FAILED, saved)
        }
    }

    /** Confirmed: apply the reviewed poster straight to the lock screen. */
    fun setLockScreenWallpaper() {
        val bitmap = preview ?: return
        launchExport {
            val done = EmergencyExports.setLockScreenWallpaper(appContext, bitmap)
            finish(if (done) ExportOutcome.WALLPAPER_DONE else ExportOutcome.WALLPAPER_REFUSED, done)
        }
    }

    /** The screen has shown the confirmation; clear it so it fires once. */
    fun dismissOutcome() {
        outcome = null
    }

    /** Builds the PDF and asks the screen to share it, or to print it when [print] is true. */
    fun preparePdf(
        card: EmergencyCard,
        medications: List<Medication>,
        print: Boolean,
    ) = launchExport {
        // A profile without a photo file passes null, and the PDF is built without a photo.
        val photo = card.profile.photoFile?.let { photos.load(it) }
        val file = EmergencyExports.createPdf(appContext, card, medications, photo)
        // Kept as state, not sent as an event, so the request survives recomposition until
        // pdfHandled clears it.
        pdfRequest = PdfRequest(file = file, print = print)
    }

    /** The screen has started its share or print flow; clear the request so it fires once. */
    fun pdfHandled() {
        pdfRequest = null
    }

    private fun finish(
        result: ExportOutcome,
        success: Boolean,
    ) {
        // Clearing the preview closes the confirmation dialog whether the write worked or not, so
        // a failed save is not silently retried from a stale bitmap.
        preview = null
        outcome = result
        sounds.play(if (success) Sound.CELEBRATE else Sound.UNDO)
    }

    /**
     * Runs one export at a time. The busy check and set happen on the main thread before
     * launching, so a second tap in the same frame is dropped. The finally clears busy even when
     * the work throws or the scope is cancelled, so exports never stay locked.
     */
    private fun launchExport(work: suspend () -> Unit) {
        if (busy) return
        busy = true
        viewModelScope.launch {
            try {
                work()
            } finally {
                busy = false
            }
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The application key is always present when the platform creates this through the
                // factory, so the non-null assertion holds there.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]!!
                EmergencyViewModel(app, app.appContainer.photos, app.appContainer.sounds)
            }
        }
    }
}
