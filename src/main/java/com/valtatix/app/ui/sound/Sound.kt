package com.valtatix.app.ui.sound

import androidx.compose.runtime.staticCompositionLocalOf

/** The short interface sounds. */
enum class Sound { TAP, SUCCESS, TAKEN, CELEBRATE, UNDO, DELETED, ADDED }

/** The app's [SoundPlayer], provided by MainActivity. */
val LocalSounds = staticCompositionLocalOf<SoundPlayer> { error("No SoundPlayer provided") }
