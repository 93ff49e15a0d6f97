package com.valtatix.app.ui.emergency

import android.content.Context
import com.valtatix.app.ui.sound.SoundPlayer

/**
 * Handler taking the number to dial; each call passes it unchanged to call with the held sounds
 * and context.
 */
private class CallAction(
    private val sounds: SoundPlayer,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(number: String) = call(sounds, context, number)
}
