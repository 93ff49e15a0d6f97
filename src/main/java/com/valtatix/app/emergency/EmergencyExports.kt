/*
 * Exports the emergency card from the app in four ways: a PNG in the shared Pictures folder, the
 * lock-screen wallpaper, and an A4 PDF that can then be shared or printed. Bitmaps come ready-made
 * from the caller, while the PDF is written by writeEmergencyPdf into cache/exports. createPdf
 * must run before sharePdf or printPdf, which take the File it returns. The gallery and wallpaper
 * exports switch to the IO dispatcher and turn any thrown error into false. Print and share also
 * report failure as a Boolean.
 */
package com.valtatix.app.emergency

import android.app.WallpaperManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.valtatix.app.data.Medication
import com.valtatix.app.domain.EmergencyCard
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Where the emergency card goes outside the app: gallery, lock screen, PDF share and print. */
object EmergencyExports {
    /**
     * The same folder name is used on both paths: as the MediaStore relative path from Android 10,
     * and as a real directory under public Pictures before it.
     */
    private const val FOLDER = "ValtaTix"
    /**
     * A fixed name, so each createPdf overwrites the previous export; printPdf also uses it as the
     * print document's name.
     */
    private const val PDF_NAME = "fiche-urgence.pdf"

    /** The screen's size in pixels, width first. */
    fun screenSize(context: Context): Pair<Int, Int> {
        val metrics = context.resources.displayMetrics
        return metrics.widthPixels to metrics.heightPixels
    }

    /** Saves [bitmap] as a PNG in the gallery's « ValtaTix » folder; false when it fails. */
    suspend fun saveToGallery(context: Context, bitmap: Bitmap): Boolean = withContext(Dispatchers.IO) {
        // The millisecond timestamp gives every save its own file instead of replacing the last
        // one.
        val name = "fiche-urgence-${System.currentTimeMillis()}.png"
        runCatching {
            // From Android 10 the image goes through MediaStore; older versions write a plain file
            // and then ask the media scanner to index it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = context.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$FOLDER")
                    // A pending entry stays hidden from other apps while its bytes are written; it
                    // is only made visible at the update below, after a successful compress.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@runCatching false
                // `== true` makes a null output stream count as a failure too. The quality
                // argument has no effect on PNG, which is lossless.
                val written = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
                if (!written) {
                    // Removes the empty pending row so that no broken entry is left in the
                    // gallery.
                    resolver.delete(uri, null, null)
                    return@runCatching false
                }
                resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
                true
            } else {
                @Suppress("DEPRECATION")
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER)
                dir.mkdirs()
                val file = File(dir, name)
                val written = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // Only a file that was fully written is handed to the scanner.
                if (written) MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("image/png"), null)
                written
            }
        }.getOrDefault(false)
    }

    /** Sets [bitmap] as the lock-screen wallpaper; false when the system refuses. */
    suspend fun setLockScreenWallpaper(context: Context, bitmap: Bitmap): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            // setBitmap returns the new wallpaper id, or 0 on failure. FLAG_LOCK limits the change
            // to the lock screen, the null crop hint uses the whole bitmap, and true allows
            // backup.
            WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK) != 0
        }.getOrDefault(false)
    }

    /** Writes the A4 PDF of the card into the folder that the FileProvider shares. */
    suspend fun createPdf(
        context: Context,
        card: EmergencyCard,
        medications: List<Medication>,
        photo: Bitmap?,
    ): File = withContext(Dispatchers.IO) {
        // mkdirs does nothing when the folder already exists.
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        // The stream is closed by use before the File is returned, so callers always get a
        // complete PDF stamped with today's date.
        File(dir, PDF_NAME).also { file ->
            file.outputStream().use { writeEmergencyPdf(it, card, medications, photo, LocalDate.now()) }
        }
    }

    /** Hands [file] to the print service; false when none takes it. */
    fun printPdf(context: Context, file: File): Boolean {
        // No print service means no PrintManager, so this returns false.
        val manager = context.getSystemService(PrintManager::class.java) ?: return false
        val adapter = object : PrintDocumentAdapter() {
            override fun onLayout(
                oldAttributes: PrintAttributes?,
                newAttributes: PrintAttributes,
                cancellationSignal: CancellationSignal,
                callback: LayoutResultCallback,
                extras: Bundle?,
            ) {
                // A cancelled layout must be reported as cancelled, not finished.
                if (cancellationSignal.isCanceled) return callback.onLayoutCancelled()
                // The second argument tells the framework whether the layout changed. On the first
                // call oldAttributes is null, so it is true and a write follows.
                callback.onLayoutFinished(
                    PrintDocumentInfo.Builder(PDF_NAME).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(),
                    oldAttributes != newAttributes,
                )
            }

            // The PDF is already laid out, so the whole file is copied whatever pages were asked
            // for, and ALL_PAGES is reported back.
            override fun onWrite(
                pages: Array<out PageRange>,
                destination: ParcelFileDescriptor,
                cancellationSignal: CancellationSignal,
                callback: WriteResultCallback,
            ) {
                runCatching {
                    file.inputStream().use { input -> FileOutputStream(destination.fileDescriptor).use { input.copyTo(it) } }
                }.onSuccess { callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES)) }
                    .onFailure { callback.onWriteFailed(it.message) }
            }
        }
        // print returns the job; an exception becomes null, and so false. The first argument is
        // the job name the user sees.
        return runCatching { manager.print("Fiche d'urgence", adapter, null) }.getOrNull() != null
    }

    /** Opens the share sheet on [file] through the FileProvider; false when nothing can take it. */
    fun sharePdf(context: Context, file: File): Boolean {
        // getUriForFile throws if the file lies outside the provider's configured paths, and this
        // call is not caught, so pass the File from createPdf.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read-grant flag lets the receiving app open the content Uri. A failing startActivity
        // returns false instead of throwing.
        return runCatching { context.startActivity(Intent.createChooser(send, "Partager la fiche d'urgence")) }.isSuccess
    }
}
