package com.valtatix.app.domain

/**
 * Declaration order is the ordinal order; nothing here sorts on it.
 */
enum class DoseState {
    /** User said they took it. */
    TAKEN,
    /** User said they skipped it. */
    SKIPPED,
    /** Scheduled time has passed, past day, no user action. */
    MISSED,
    /** Scheduled time has passed, still today, no user action yet. */
    LATE,
    /** Scheduled time is in the future. */
    UPCOMING,
}
