package com.valtatix.app.ui.emergency

/** What an export attempt ended with, reported once and then cleared. */
enum class ExportOutcome {
    GALLERY_DONE,
    GALLERY_FAILED,
    WALLPAPER_DONE,
    /**
     * Refused rather than failed: the write returned false.
     */
    WALLPAPER_REFUSED,
}
