package com.valtatix.app.ui.emergency

import com.valtatix.app.ui.sound.SoundPlayer

/**
 * Function object that forwards to edit with the held sound player and callback, so the same
 * action can be passed wherever a no-argument handler is expected.
 */
private class EditSoundsAction1(
    private val sounds: SoundPlayer,
    private val onEdit: () -> Unit,
) : () -> Unit {
    override fun invoke() = edit(sounds, onEdit)
}
