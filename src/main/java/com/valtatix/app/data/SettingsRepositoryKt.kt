@file:JvmName("SettingsRepositoryKt")

package com.valtatix.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared once at file level so the whole process shares one DataStore for "settings"; two
 * DataStore instances on the same file are not allowed.
 */
internal val Context.dataStore by preferencesDataStore(name = "settings")

/** Reads a stored enum tolerantly, substituting [default] for a missing/unknown value. */
internal inline fun <reified E : Enum<E>> String?.toEnum(default: E): E =
    this?.let { runCatching { enumValueOf<E>(it) }.getOrNull() } ?: default

/** Returns [this] only if it is one of the allowed [choices], otherwise [default]. */
internal fun Int?.oneOf(choices: List<Int>, default: Int): Int =
    this?.takeIf { it in choices } ?: default
