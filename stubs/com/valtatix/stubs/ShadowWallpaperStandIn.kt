/*
 * Stand-in, not the app: Robolectric 4.18.1's own WallpaperManager shadow refers to a class of
 * Android 16 (android.app.wallpaper.WallpaperDescription) that SDK 35 lacks, so it can't load and
 * every WallpaperManager call fails. This shadow takes its place for the call the app makes:
 * setBitmap records the bitmap set for the lock screen. Registered in robolectric.properties.
 */
package com.valtatix.stubs

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(WallpaperManager::class)
class ShadowWallpaperStandIn {
    @Implementation
    fun setBitmap(fullImage: Bitmap, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        if (which and WallpaperManager.FLAG_LOCK != 0) lockScreen = fullImage
        return ++lastId
    }

    companion object {
        /** The bitmap last set for the lock screen. */
        @JvmStatic
        var lockScreen: Bitmap? = null

        private var lastId = 0
    }
}
