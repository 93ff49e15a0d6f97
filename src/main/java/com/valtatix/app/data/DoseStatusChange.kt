package com.valtatix.app.data

/**
 * Pairs the affected medication with whether the change made its stock count as low.
 */
data class DoseStatusChange(
    val medication: Medication,
    val becameLowStock: Boolean
)
