package com.valtatix.app.data

/**
 * Persisted by name in dose_logs.status, so renaming or removing a constant breaks existing rows.
 */
enum class DoseStatus {
    TAKEN,
    SKIPPED
}
