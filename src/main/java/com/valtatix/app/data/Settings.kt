/*
 * Immutable settings record where every field has a default, so Settings() gives the default
 * configuration and copy() makes changed versions; the companion holds the numeric defaults and
 * option lists.
 */
package com.valtatix.app.data

data class Settings(
    val soundEnabled: Boolean = true,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val snoozeMinutes: Int = DEFAULT_SNOOZE_MINUTES,
    val confirmDelete: Boolean = false,
    val sortOrder: SortOrder = SortOrder.TIME,
    val reminderMode: ReminderMode = ReminderMode.ALARM,
    val ringSeconds: Int = DEFAULT_RING_SECONDS,
    val repeatCount: Int = DEFAULT_REPEAT_COUNT,
    val repeatEveryMinutes: Int = DEFAULT_REPEAT_EVERY_MINUTES,
    val lastSeenVersion: Int = 0,
    val effects3d: Boolean = true,
    val vibrate: Boolean = true,
) {
    companion object {
        const val DEFAULT_SNOOZE_MINUTES = 10
        const val DEFAULT_RING_SECONDS = 60
        const val DEFAULT_REPEAT_COUNT = 3
        const val DEFAULT_REPEAT_EVERY_MINUTES = 10

        /**
         * Each default above appears in its matching list, for example 10 in SNOOZE_CHOICES and 60
         * in RING_CHOICES.
         */
        val SNOOZE_CHOICES = listOf(5, 10, 15, 30)
        val RING_CHOICES = listOf(30, 60, 120, 300)
        val REPEAT_COUNT_CHOICES = listOf(0, 1, 2, 3, 5)
        val REPEAT_EVERY_CHOICES = listOf(5, 10, 15, 30)
    }
}
