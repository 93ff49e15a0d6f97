package com.valtatix.app.domain

import java.time.Instant

/**
 * A scheduled dose paired with its resolved state — what the UI renders.
 * [takenAt] is populated only when the dose is TAKEN **and** an intake
 * instant was recorded for it.
 */
data class DoseWithState(
    val dose: ScheduledDose,
    val state: DoseState,
    val takenAt: Instant? = null,
)
