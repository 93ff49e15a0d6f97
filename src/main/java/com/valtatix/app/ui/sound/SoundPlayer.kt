package com.valtatix.app.ui.sound

import android.media.AudioManager
import android.media.ToneGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Plays the interface sounds as generated tones (the app ships no sound files), off the main
 * thread on [scope]. Nothing plays while [enabled] is false.
 */
class SoundPlayer(private val scope: CoroutineScope) {
    @Volatile
    var enabled: Boolean = true

    private val tones by lazy { runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 60) }.getOrNull() }

    fun play(sound: Sound) {
        if (!enabled) return
        val (tone, millis) = when (sound) {
            Sound.TAP -> ToneGenerator.TONE_PROP_BEEP to 40
            Sound.SUCCESS -> ToneGenerator.TONE_PROP_ACK to 120
            Sound.TAKEN -> ToneGenerator.TONE_PROP_BEEP2 to 120
            Sound.CELEBRATE -> ToneGenerator.TONE_CDMA_HIGH_PBX_SLS to 400
            Sound.UNDO -> ToneGenerator.TONE_PROP_NACK to 120
            Sound.DELETED -> ToneGenerator.TONE_PROP_PROMPT to 150
            Sound.ADDED -> ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE to 200
        }
        scope.launch { tones?.startTone(tone, millis) }
    }
}
