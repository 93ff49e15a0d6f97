/*
 * Keeps app preferences in one DataStore and exposes them as a Flow of Settings that is rebuilt
 * from the whole snapshot whenever any key changes. Each setter writes a single key through the
 * shared set helper, and collectors of settings then receive the updated snapshot. Reads pass
 * through toEnum and oneOf, so a stored value that cannot be used is replaced by a default when
 * read and is not rewritten on disk.
 */
@file:JvmName("SettingsRepositoryKt")

package com.valtatix.app.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persists user preferences in DataStore. Keys are read tolerantly: an unknown enum value,
 * a missing key or a value outside its allowed choices falls back to a default
 * rather than throwing.
 */
class SettingsRepository(private val context: Context) {

    /**
     * Boolean keys have their own defaults: sound, 3D effects and vibration default to true, while
     * delete confirmation defaults to false. A missing last seen version reads as 0. For example,
     * if the stored snooze value is not in SNOOZE_CHOICES, the flow reports
     * DEFAULT_SNOOZE_MINUTES.
     */
    val settings: Flow<Settings> = context.dataStore.data.map { prefs ->
        Settings(
            soundEnabled = prefs[soundKey] ?: true,
            themeMode = prefs[themeKey].toEnum(ThemeMode.SYSTEM),
            snoozeMinutes = prefs[snoozeKey].oneOf(Settings.SNOOZE_CHOICES, default = Settings.DEFAULT_SNOOZE_MINUTES),
            confirmDelete = prefs[confirmDeleteKey] ?: false,
            sortOrder = prefs[sortKey].toEnum(SortOrder.TIME),
            reminderMode = prefs[reminderModeKey].toEnum(ReminderMode.ALARM),
            ringSeconds = prefs[ringKey].oneOf(Settings.RING_CHOICES, default = Settings.DEFAULT_RING_SECONDS),
            repeatCount = prefs[repeatCountKey].oneOf(Settings.REPEAT_COUNT_CHOICES, default = Settings.DEFAULT_REPEAT_COUNT),
            repeatEveryMinutes = prefs[repeatEveryKey].oneOf(Settings.REPEAT_EVERY_CHOICES, default = Settings.DEFAULT_REPEAT_EVERY_MINUTES),
            lastSeenVersion = prefs[lastSeenVersionKey] ?: 0,
            effects3d = prefs[effects3dKey] ?: true,
            vibrate = prefs[vibrateKey] ?: true,
        )
    }

    suspend fun setSoundEnabled(enabled: Boolean) = set(soundKey, enabled)
    /**
     * Enums are stored by constant name and read back by name, so renaming a ThemeMode constant
     * makes older stored values read as SYSTEM.
     */
    suspend fun setThemeMode(mode: ThemeMode) = set(themeKey, mode.name)
    /**
     * The value is not checked here; an Int outside SNOOZE_CHOICES is still written, but reads
     * return the default.
     */
    suspend fun setSnoozeMinutes(minutes: Int) = set(snoozeKey, minutes)
    suspend fun setConfirmDelete(confirm: Boolean) = set(confirmDeleteKey, confirm)
    suspend fun setSortOrder(order: SortOrder) = set(sortKey, order.name)
    suspend fun setReminderMode(mode: ReminderMode) = set(reminderModeKey, mode.name)
    /**
     * The ring, repeat count and repeat interval setters likewise write unchecked values, and
     * reads filter them against their choice lists.
     */
    suspend fun setRingSeconds(seconds: Int) = set(ringKey, seconds)
    suspend fun setRepeatCount(count: Int) = set(repeatCountKey, count)
    suspend fun setRepeatEveryMinutes(minutes: Int) = set(repeatEveryKey, minutes)
    suspend fun setLastSeenVersion(version: Int) = set(lastSeenVersionKey, version)
    suspend fun setEffects3d(enabled: Boolean) = set(effects3dKey, enabled)
    suspend fun setVibrate(enabled: Boolean) = set(vibrateKey, enabled)

    private suspend fun <T> set(key: Preferences.Key<T>, value: T) {
        // DataStore's edit performs an atomic read-modify-write and suspends until the change is
        // persisted, so concurrent setters do not overwrite each other.
        context.dataStore.edit { it[key] = value }
    }

    /**
     * These strings are the on-disk key names; renaming one leaves the old value unread, and its
     * setting falls back to its default.
     */
    private val soundKey = booleanPreferencesKey("sound_enabled")
    private val themeKey = stringPreferencesKey("theme_mode")
    private val snoozeKey = intPreferencesKey("snooze_minutes")
    private val confirmDeleteKey = booleanPreferencesKey("confirm_delete")
    private val sortKey = stringPreferencesKey("sort_order")
    private val reminderModeKey = stringPreferencesKey("reminder_mode")
    private val ringKey = intPreferencesKey("ring_seconds")
    private val repeatCountKey = intPreferencesKey("repeat_count")
    private val repeatEveryKey = intPreferencesKey("repeat_every_minutes")
    private val lastSeenVersionKey = intPreferencesKey("last_seen_version")
    private val effects3dKey = booleanPreferencesKey("effects_3d")
    private val vibrateKey = booleanPreferencesKey("vibrate")
}

/**
 * Declaring the delegate at top level gives one DataStore for this name in the process, which
 * every SettingsRepository instance shares.
 */
internal val Context.dataStore by preferencesDataStore(name = "settings")

/** Reads a stored enum tolerantly, substituting [default] for a missing/unknown value. */
internal inline fun <reified E : Enum<E>> String?.toEnum(default: E): E =
    this?.let { runCatching { enumValueOf<E>(it) }.getOrNull() } ?: default

/** Returns [this] only if it is one of the allowed [choices], otherwise [default]. */
internal fun Int?.oneOf(choices: List<Int>, default: Int): Int =
    this?.takeIf { it in choices } ?: default
