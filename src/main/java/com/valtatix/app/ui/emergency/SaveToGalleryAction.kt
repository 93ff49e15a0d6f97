package com.valtatix.app.ui.emergency

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import com.valtatix.app.ui.sound.SoundPlayer

/**
 * Bundles everything saveToGallery needs, including the storage permission launcher, so a click
 * handler can trigger the save without capturing these itself.
 */
private class SaveToGalleryAction(
    private val sounds: SoundPlayer,
    private val context: Context,
    private val storagePermission: ManagedActivityResultLauncher<String, Boolean>,
    private val viewModel: EmergencyViewModel,
) : () -> Unit {
    override fun invoke() = saveToGallery(sounds, context, storagePermission, viewModel)
}
