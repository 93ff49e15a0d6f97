package com.valtatix.app.ui.emergency

import com.valtatix.app.ui.sound.SoundPlayer

/**
 * Holds the sound player and edit callback; invoking it always calls edit with both.
 */
private class EditSoundsAction3(
    private val sounds: SoundPlayer,
    private val onEdit: () -> Unit,
) : () -> Unit {
    override fun invoke() = edit(sounds, onEdit)
}
