package com.valtatix.app.ui.emergency

import com.valtatix.app.ui.sound.SoundPlayer

/**
 * Same forwarding as the other edit actions: each call runs edit with the held sounds and onEdit.
 */
private class EditSoundsAction2(
    private val sounds: SoundPlayer,
    private val onEdit: () -> Unit,
) : () -> Unit {
    override fun invoke() = edit(sounds, onEdit)
}
