package com.valtatix.app.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Photos of the emergency card, copied into app-private storage so they stay readable after the
 * picker's permission ends. Each import gets a new file name.
 */
class PhotoStore(context: Context) {
    /**
     * Photos live under filesDir/photos, private to the app, so no storage permission is needed to
     * read or write them.
     */
    private val resolver = context.contentResolver
    private val dir = File(context.filesDir, "photos")

    /** Copies the picked image and returns its new file name, or null when it can't be read. */
    suspend fun import(uri: Uri): String? = withContext(Dispatchers.IO) {
        runCatching {
            // A provider that hands back no stream gives null; any exception from opening, reading
            // or writing is turned into null by runCatching.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return@runCatching null
            // Only data that decodes as an image is kept.
            if (BitmapFactory.decodeByteArray(bytes, 0, bytes.size) == null) return@runCatching null
            dir.mkdirs()
            // A random name per import means a new photo never overwrites the one still shown
            // until keepOnly removes it.
            val name = "photo-${UUID.randomUUID()}.jpg"
            File(dir, name).writeBytes(bytes)
            name
        }.getOrNull()
    }

    /** Deletes every stored photo except [fileName]; null deletes them all. */
    suspend fun keepOnly(fileName: String?) = withContext(Dispatchers.IO) {
        // listFiles is null when the folder was never created, and then nothing is deleted.
        dir.listFiles()?.filter { it.name != fileName }?.forEach { it.delete() }
    }

    /** The stored photo decoded, or null when it is missing or unreadable. */
    fun load(fileName: String): Bitmap? = BitmapFactory.decodeFile(File(dir, fileName).path)
}
